/*
 * Turns a dictionary source key into a display label from string resources, returning any
 * unrecognized key unchanged.
 */
package zenrador.dictionary;

import android.content.Context;

import com.sytetor.zenrador.common.R;

public abstract class SourceLabels
{
    public static String getSourceLabel(String sourceKey, Context context)
    {
        String sourceLabel = sourceKey;

        // A switch on a String throws NullPointerException for a null key. Matching is
        // case-sensitive, so "GCIDE" falls through and is returned as is.
        switch ( sourceKey )
        {
            case "gcide": sourceLabel = context.getResources().getString( R.string.x ); break;
            case "century": sourceLabel = context.getResources().getString( R.string.a ); break;
            case "wordnet": sourceLabel = context.getResources().getString( R.string.B ); break;
            case "wordnik": sourceLabel = context.getResources().getString( R.string.C ); break;
            case "wikipedia": sourceLabel = context.getResources().getString( R.string.z ); break;
            case "wiktionary": sourceLabel = context.getResources().getString( R.string.A ); break;
        }

        return sourceLabel;
    }
}
