/*
 * Static helpers for building strings: one appends a RecyclerView's exception label to a builder
 * and returns the text, the other starts a new builder.
 */
package app.util.text;

import androidx.recyclerview.widget.RecyclerView;

public class StringHelper {

    public static String appendLabel(RecyclerView recyclerView, StringBuilder stringBuilder) {
        stringBuilder.append(recyclerView.exceptionLabel());
        return stringBuilder.toString();
    }

    public static StringBuilder startBuilder(String initStr) {
        return new StringBuilder().append(initStr);
    }
}
