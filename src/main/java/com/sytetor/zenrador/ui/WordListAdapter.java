/*
 * Binds a list of Word objects to rows of the wordlistitem layout, each showing the word text, its
 * length and its score. The display options are highlighting of matched tile positions, a visible
 * length column and forced black text; each is held in a field, and its setter refreshes the rows
 * with notifyDataSetChanged. Sort column and direction are stored separately and only take effect
 * when sortWords() runs, which reorders the shared list in place and then refreshes. A one-item
 * list whose word text is the ***NO_RESULTS*** marker is shown as a localized message, and a
 * marker row is never selectable.
 */
package com.sytetor.zenrador.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.sytetor.zenrador.R;
import com.sytetor.zenrador.common.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Adapter over a list of Word items. The list is held by reference, so sortWords() reorders the
 * caller's own list.
 */
public class WordListAdapter extends BaseAdapter {

    private Context context;
    /**
     * A raw list that must hold only Word objects, because getView, isEnabled and the comparators
     * cast every element to Word.
     */
    private ArrayList words;
    protected enum SortColumn { ALPHABETICAL, SCORE, LENGTH }
    protected enum SortDirection { DECENDING, ASCENDING }
    /**
     * With these defaults, the first call to sortWords() orders the list by highest score first.
     */
    private SortColumn sortField = SortColumn.SCORE;
    private SortDirection sortOrder = SortDirection.DECENDING;
	private boolean highlightMatches;
	private boolean showLengths;
	private boolean blackText;
	
    WordListAdapter(Context context, ArrayList words, boolean blnHighlightMatches, boolean blnShowLengths, boolean blnBlackText) {
        this.context = context;
        this.words = words;
        this.highlightMatches = blnHighlightMatches;
        this.showLengths = blnShowLengths;
        this.blackText = blnBlackText;
    }

    public SortDirection getSortDirection() { return this.sortOrder; }
    public SortColumn getSortColumn() { return this.sortField; }

	public void setColorWildCards(boolean blnHighlightMatches) { this.highlightMatches = blnHighlightMatches; this.notifyDataSetChanged(); }
	public void setInvisible(boolean blnBlackText) { this.blackText = blnBlackText; this.notifyDataSetChanged(); }
    /**
     * This setter does not refresh the view. Call sortWords() or notifyDataSetChanged() afterwards.
     */
    public void setWords(ArrayList words) { this.words = words; }
	public void setShowLength(boolean blnShowLengths) { this.showLengths = blnShowLengths; this.notifyDataSetChanged(); }
    
    @Override
    public int getCount() {
        return this.words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so after sortWords() the same id can refer to a different
        // word.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused, so every text, color and visibility below is set again on each
        // call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.wordlistitem, parent, false);
        }

        TextView wordText = convertView.findViewById(R.id.word_text);
        TextView lengthText = convertView.findViewById(R.id.length_text);
        TextView scoreText = convertView.findViewById(R.id.score_text);
		int textColor = 0;

		if (blackText) {
			wordText.setTextColor(Color.BLACK);
	        lengthText.setTextColor(Color.BLACK);
	        scoreText.setTextColor(Color.BLACK);				
		} else {
	        // get default text color from theme
	        TypedArray a = this.context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.editTextColor});
			// Reads editTextColor from the current theme, falling back to Color.TRANSPARENT if the
			// theme lacks it. The finally block recycles the TypedArray even if getColor throws.
			try {
			    textColor = a.getColor(0, Color.TRANSPARENT);
				wordText.setTextColor(textColor);
		        lengthText.setTextColor(textColor);
		        scoreText.setTextColor(textColor);
			} finally {
			    a.recycle();
			}        	
        }

		// The marker counts as the no-results row only when it is the sole item, and then the
		// score and length cells are blanked.
		if ((words.size() == 1) && (((Word)words.get(position)).text.compareTo("***NO_RESULTS***") == 0)) {
			// Show the "no results" message remaining in the list
			wordText.setText(parent.getResources().getString(R.string.NoResultsFound));
            lengthText.setText("");
            scoreText.setText("");
		} else {
			// Show results
            Word w = (Word)this.words.get(position);
            wordText.setText(w.text);
            lengthText.setText(String.valueOf(w.text.length()));

			if (highlightMatches) {
	            Spannable spanText = (Spannable)wordText.getText();
				// Each of the first tileCount entries of getTiles() is a character index into the
				// word and gets a one-character span from i to i+1. For example, tiles 0 and 2 on
				// CAT color C and T.
				for (int i=0; i < w.tileCount; i++) {
					ForegroundColorSpan fcs = new ForegroundColorSpan(ResourcesCompat.getColor(this.context.getResources(), R.color.matching_letter_text_color, null));
		            spanText.setSpan(fcs, (Integer) w.getTiles().get(i), (Integer) w.getTiles().get(i)+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        }
			}
			
            scoreText.setText(String.valueOf(w.score));
		}
        
		// The length cell is always filled in above; this only decides whether it takes layout
		// space.
		if (showLengths) {
			lengthText.setVisibility(View.VISIBLE);
		} else {
			lengthText.setVisibility(View.GONE);
		}
		return convertView;
    }

    /**
     * Setting the column or direction reorders nothing; sortWords() must be called to apply it.
     */
    public void setSortDirection(SortDirection sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSortColumn(SortColumn sortField) {
        this.sortField = sortField;
    }

	@Override
	public boolean isEnabled(int position) {
		// the "no results" placeholder item is not selectable
		if (((Word)words.get(position)).text.compareTo("***NO_RESULTS***") == 0) {
	        return false;
		} else {
	        return true;
		}
	}

    /**
     * Sorts in place with Collections.sort, which is stable, so ties keep their current relative
     * order, then refreshes the rows. SCORE, being neither LENGTH nor ALPHABETICAL, takes the last
     * branch.
     */
    public void sortWords() {
        if (this.sortField == SortColumn.LENGTH) {
            Collections.sort(this.words, new Comparator<Word>() {
                @Override
                public int compare(Word w1, Word w2) {
                    if (sortOrder == SortDirection.DECENDING) {
                        return w2.text.length() - w1.text.length();
                    } else {
                        return w1.text.length() - w2.text.length();
                    }
                }
            });
        } else if (this.sortField == SortColumn.ALPHABETICAL) {
            Collections.sort(this.words, new Comparator<Word>() {
                @Override
                public int compare(Word w1, Word w2) {
                    if (sortOrder == SortDirection.DECENDING) {
                        // String.compareTo orders by char code, so every uppercase letter sorts
                        // before any lowercase one.
                        return w2.text.compareTo(w1.text);
                    } else {
                        return w1.text.compareTo(w2.text);
                    }
                }
            });
        } else {
            Collections.sort(this.words, new Comparator<Word>() {
                @Override
                public int compare(Word w1, Word w2) {
                    if (sortOrder == SortDirection.DECENDING) {
                        // Descending puts larger scores first: scores 12 and 7 give 7 - 12 = -5,
                        // so the word scoring 12 comes first.
                        return w2.score - w1.score;
                    } else {
                        return w1.score - w2.score;
                    }
                }
            });
        }
        this.notifyDataSetChanged();
    }
    
}
