/*
 * Draws one letter tile, on a board square or on the rack, and moves letters between tiles by drag
 * and drop. On touch-down a tile starts a drag and packs its id, letter and blank flag into a
 * Bundle. Every tile registers a listener with the shared DragArea and reacts to drop, accepted
 * and ended codes, finding the source view through a shared SparseArray keyed by id. Placing a
 * letter rewrites the Tile in place, refreshes its text and themed background, and marks the board
 * manager ready. A blank dropped on a board square first opens a letter picker.
 */
package com.sytetor.zenrador.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.core.AnalyticsLogger;
import app.core.AppPreferences;
import app.core.ThemeMode;
import app.scoring.BonusType;
import app.scoring.GameType;
import app.scoring.ScoreCalculator;
import app.view.Overlay;
import app.view.Transformer;
import app.view.ViewState;
import com.sytetor.galleryui.R;
import com.sytetor.zenrador.ZenraDorFreeApplication;
import com.sytetor.zenrador.ui.dragdrop.DragArea;
import dictionary.WordDictionary.DictionaryType;
import app.board2.BoardStore;
import app.board2.Tile;

public class LetterTileView extends View {
	
	/**
	 * Tile whose fields are rewritten in place when letters are dropped, cleared or restored.
	 */
	private Tile letter;

	private BoardStore boardManager;

	private Paint centerPaint;
	private Paint wildPaint;
	private Paint valuePaint;

	/**
	 * Width in pixels last applied to the paints; 0 until the first size change.
	 */
	private int size;

	private DragShadow dragShadow;

	private boolean active;

	private Context context;

	private DragArea dragArea;

	/**
	 * Taken from nextId; sent in drag bundles as "id" and used as this view's key in the tracker.
	 */
	private int dragId;

	/**
	 * Id-to-view map shared between tiles, set by setDragLetterTracker; drop handling reads it to
	 * reach the source tile.
	 */
	private SparseArray tiles;

	/**
	 * When false, startDrag refuses and the drag listener ignores every event.
	 */
	private boolean dragAndDroppable;

	/**
	 * Strings drawn by onDraw, rebuilt by setText.
	 */
	private String letterText;
	private String valueText;
	/**
	 * Shown on an empty square until resetPreview; hasPreview reports it only while the real tile
	 * is empty.
	 */
	private Tile previewLetter;
	/**
	 * When set, drops count only at points inside it; null accepts drops anywhere.
	 */
	private RectF displayRect;
	/**
	 * Set on a drop source so that the end of its drag does not put its letter back.
	 */
	private boolean pendingDelete;
	private PointCallback zoomListener;
	private SharedPreferences prefs;
	private Matrix matrix;
	private BonusType bonusValue;
	private GameType scoreTable;
	private DictionaryType scoreRules;
	private boolean onRack;

	/**
	 * The application context must be a ZenraDorFreeApplication, because the board manager
	 * comes from it. Each view takes the next static id, which keys it in the tracker and matches
	 * drag events back to their source.
	 */
	public LetterTileView(Context context, Tile tile, boolean active, boolean onRack) {
		super(context);
		previewLetter=null;
		bonusValue=BonusType.NO_BONUS;
		scoreRules = null;
		scoreTable=null;
		this.pendingDelete = false;
		this.displayRect=null;
		this.dragAndDroppable=true;
		this.size=0;
		this.letterText="";
		this.valueText="";
		this.context=context;
		this.letter=tile;
		this.active=active;
		this.onRack=onRack;
		this.prefs=PreferenceManager.getDefaultSharedPreferences(getContext());
		this.matrix=new Matrix();
		boardManager=((ZenraDorFreeApplication)this.context.getApplicationContext()).getBoardManager();
		this.centerPaint=new Paint();
		this.centerPaint.setColor(Color.BLACK);
		this.centerPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		this.centerPaint.setTextAlign(Paint.Align.CENTER);
		this.wildPaint=new Paint();
		this.wildPaint.setColor(context.getResources().getColor(R.color.wild_tile));
		this.wildPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		this.wildPaint.setTextAlign(Paint.Align.CENTER);
		this.valuePaint=new Paint();
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		valuePaint.setTextAlign(Paint.Align.RIGHT);
		// bonusValue is already NO_BONUS here, so an empty tile starts with the plain empty-square
		// background.
		setLetter(tile);
		this.dragId=LetterTileView.nextId;
		LetterTileView.nextId++;
	}
	
	/**
	 * Unregisters only the drop listener; the touch listener set by setDragArea stays in place.
	 */
	public void cancelDrag() {
		if (dragArea!=null) {
			dragArea.removeDropTarget(dragListener);
		}
	}
	
	/**
	 * Used on a drag source once its letter has moved; resetting pendingDelete lets a later drag
	 * from this tile be restored again if no one accepts it.
	 */
	public void clearLetter() {
		this.letter.letter=' ';
		this.letter.blank=false;
		this.setLetter(letter);
		this.pendingDelete=false;
	}
	
	public BonusType getBonusValue() {
		return bonusValue;
	}

	public Tile getLetter() {
		return letter;
	}
	
	public boolean hasPreview() {
		return (this.letter.isEmpty() && this.previewLetter!=null);
	}

	public boolean isActive() {
		return active;
	}
	
	/**
	 * After this, createMatrix returns null and any further drop handling has no board manager or
	 * drag area.
	 */
	public void release() {
		this.boardManager=null;
		this.dragArea=null;
		this.zoomListener=null;
		this.matrix=null;
	}

	/**
	 * The letter is centred with its baseline at three quarters of the width; the score is
	 * right-aligned near the top-right corner, inset 2 dp in the classic theme and 4 dp otherwise.
	 * Example: size 100 at density 2 puts the classic score at x 96, y 25.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float scale=this.getResources().getDisplayMetrics().density;
		boolean hasWild=false;
		// Blank tiles use the wild-card colour unless the "pref_color_wild_card" preference is
		// off; it defaults to on.
		if (letter.blank) {
			hasWild = prefs.getBoolean("pref_color_wild_card",true);
		}
		canvas.drawText(letterText, size/2.0f, size*0.75f,
				(hasWild ? wildPaint : centerPaint));
		if (AppPreferences.getTheme(context).equals(ThemeMode.CLASSIC)) {
			canvas.drawText(valueText, size-2*scale, size*0.25f, valuePaint);			
		} else {
			canvas.drawText(valueText, size-4*scale, size*0.28f, valuePaint);
		}
	}

	/**
	 * Only the width is used; onDraw lays out both axes from it, so the tile is drawn as if
	 * square.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w!=size) {
			setSize(w);
		}
	}

	/**
	 * Puts back the real tile's text and background after a preview, choosing the background the
	 * same way as setLetter; nothing happens if no preview is set.
	 */
	public void resetPreview() {
		if(previewLetter!=null) {
			int res;
			previewLetter=null;
			setText(letter);
			if (letter.isEmpty()) {
				switch(bonusValue) {
				case DL_BONUS: res=R.attr.boardDL; break;
				case DW_BONUS: res=R.attr.boardDW; break;
				case TL_BONUS: res=R.attr.boardTL; break;
				case TW_BONUS: res=R.attr.boardTW; break;
				case QL_BONUS: res=R.attr.boardQL; break;
				case QW_BONUS: res=R.attr.boardQW; break;
				case MYSTERY_BONUS: res=R.attr.boardMystery; break;
				case START_NO_BONUS: res=R.attr.boardStar; break;
				case NO_BONUS: res=R.attr.boardEmpty; break;
				default : res=R.attr.buttonTile;
				}
			} else {
				res=R.attr.buttonTile;
			}
			TypedValue tv=new TypedValue();
			context.getTheme().resolveAttribute(res, tv, true);
			this.setBackgroundResource(tv.resourceId);
			invalidate();
		}
	}

	/**
	 * Only stored; the background follows on the next setLetter or resetPreview.
	 */
	public void setBonusValue(BonusType bonusValue) {
		this.bonusValue = bonusValue;
	}

	public void setDelete(boolean pendingDelete) {
		this.pendingDelete=pendingDelete;
	}

	public void setDisplayRect(RectF displayRect) {
		this.displayRect = displayRect;
	}

	/**
	 * One listener per tile: each event carries the dragging tile's id, and each tile works out
	 * from the code and the id whether it is the target or the source.
	 */
	private Transformer dragListener=new Transformer() {
		@Override
		public void apply(View view, ViewState event) {
			if (dragAndDroppable) {
				int id=event.getExtras().getInt("id");
				switch( event.getCode() ) {
				case 3: // a tile was dropped onto this one
					// getKind and getState are passed as the x and y of the drop point for the
					// display-rect test.
					if (active && (displayRect==null || displayRect.contains(event.getKind(),event.getState()))) {
						boolean blank=event.getExtras().getBoolean("is_blank");
						char ltr = event.getExtras().getChar("letter");
						// '.' is the letter a blank holds on the rack; a rack tile takes any
						// letter, while such a blank dropped on the board goes to the picker
						// instead.
						if (onRack || ltr!='.') {
							LetterTileView source=(LetterTileView)tiles.get(id);
							// Marking the source keeps its drag-ended handler from restoring the
							// letter that now sits here.
							if (source.isActive()) {
								source.setDelete(true);
							}
							// A blank returned to the rack drops any chosen letter and becomes '.'
							// again.
							if (onRack && blank) {
								AnalyticsLogger.logAnalyticsEvent(context, "app_flow", "letter_tile_placed", "blank_tile_placed_rack" );
								letter.letter='.';
							} else {
								if (onRack) {
									AnalyticsLogger.logAnalyticsEvent(context, "app_flow", "letter_tile_placed", "tile_placed_rack" );
								} else {
									AnalyticsLogger.logAnalyticsEvent(context, "app_flow", "letter_tile_placed", "tile_placed_board" );
								}
								letter.letter=ltr;
							}
							letter.blank=blank;
							setLetter(letter);
							boardManager.setReady(true);
						} else {
							AnalyticsLogger.logAnalyticsEvent(context, "app_flow", "letter_tile_placed", "blank_tile_placed_board" );
							// The picker's result comes back through static fields of
							// LetterPickerDialog, read when the dialog is dismissed.
							Dialog alert=new LetterPickerDialog(context, id);
							alert.show();
							alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									// A non-negative selectedIndex is used as a tracker key to
									// clear that source tile.
									if (LetterPickerDialog.selectedIndex>=0) {
										LetterTileView source=(LetterTileView)tiles.get(LetterPickerDialog.selectedIndex);
										if (source.isActive()) {
											source.clearLetter();
										}
									}
									// noSelectionChar means the picker closed with no choice, and
									// this tile stays as it was.
									if (LetterPickerDialog.selectedChar!=LetterPickerDialog.noSelectionChar) {
										AnalyticsLogger.logAnalyticsEvent(context, "app_flow", "blank_tile_select", LetterPickerDialog.selectedChar+"" );
										letter.letter=LetterPickerDialog.selectedChar;
										letter.blank=true;
										setLetter(letter);
										boardManager.setReady(true);
										dragArea.invalidate();
									} else {
										AnalyticsLogger.logAnalyticsEvent(context, "app_flow", "blank_tile_select", "none_selected" );
									}
								}
							});
						}
						// The zoom listener gets the tile's centre in window coordinates; for a
						// blank on the board this runs while the picker is still open.
						if (zoomListener!=null) {
							int[] location = new int[2];
							LetterTileView.this.getLocationInWindow(location);
							location[0]+=LetterTileView.this.getWidth()/2;
							location[1]+=LetterTileView.this.getHeight()/2;
							zoomListener.onPosition(location[0], location[1]);
						}
					}
					break;
				case 1: // the tile dragged from here was accepted elsewhere
					// Only the tile whose dragId matches the event id clears itself.
					if (active && dragId==id) {
						clearLetter();
					}
					break;
				case 4: // the drag from here ended, restore the tile unless it is being deleted
					if (active && dragId==id && !pendingDelete) {
						// Letter and blank flag come back from the bundle that startDrag filled.
						letter.letter=event.getExtras().getChar("letter");
						letter.blank=event.getExtras().getBoolean("is_blank");
						setLetter(letter);
					}
					// The shadow bitmap is recycled on any drag end from this tile, active or not.
					if (dragShadow!=null && dragId==id) {
						dragShadow.recycleBitmap();
					}
					break;
				}
			}

		}

		// Matrix handed to the drag area; setMatrix replaces it and release sets it to null.
		@Override
		public Matrix createMatrix() {
			return matrix;
		}
	};

	/**
	 * Requires setDragLetterTracker to have been called first.
	 */
	public void removeFromTracker() {
		tiles.remove(dragId);
	}

	public void setDragAndDroppable(boolean dragAndDroppable) {
		this.dragAndDroppable = dragAndDroppable;
	}

	/**
	 * Half-transparent snapshot of a tile, drawn at twice its size while it is dragged.
	 */
	private static class DragShadow implements Overlay {

		private View view; 
		private Bitmap bitmap;
		private Paint paint;
		private Matrix matrix;
		private float scale;

		public DragShadow(View v) {
			this.matrix=new Matrix();
			this.scale=2.0f;
			view=v;
			paint=new Paint();
			paint.setAlpha(128);
			// Drawing cache is switched on only long enough to copy it into the shadow bitmap.
			v.setDrawingCacheEnabled(true);
			bitmap=Bitmap.createBitmap(v.getDrawingCache(false));
			v.setDrawingCacheEnabled(false);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.save();
			canvas.scale(scale, scale);
			canvas.drawBitmap(bitmap, matrix, paint);
			canvas.restore();
		}

		@Override
		public void setEndpoints(Point dragImageWindowCenter, Point dragImageWindowTouch) {
			// Endpoints are doubled to match the 2x scale: a 50 px tile reports its centre at
			// (100, 100) and the touch point at (50, 50).
			dragImageWindowCenter.set(getView().getWidth()*2, getView().getHeight()*2);
			dragImageWindowTouch.set(getView().getWidth(), getView().getHeight());
		}

		/**
		 * The bitmap cannot be drawn after this.
		 */
		public void recycleBitmap() {
			bitmap.recycle();
		}

		public View getView() {
			return view;
		}

	}

	/**
	 * Touch-down starts a drag, and other actions return false so they are left unhandled. Each
	 * call registers the drop listener again.
	 */
	public void setDragArea(DragArea dragArea) {
		this.dragArea=dragArea;
		this.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return startDrag();
				} else {
					return false;
				}
			}
		});
		this.dragArea.addDropTarget(this, dragListener);
	}

	/**
	 * Adds this view under its dragId; tiles share this map so drop handlers can look up the
	 * source view.
	 */
	public void setDragLetterTracker(SparseArray<LetterTileView> tiles) {
		this.tiles=tiles;
		this.tiles.put(dragId, this);		
	}
	
	public void setEvaluateMode(boolean evaluateMode) {
	}
	
	/**
	 * Changes only the letter and its text; unlike setLetter(Tile) it leaves the background as is.
	 */
	public void setLetter(char letter) {
		this.letter.letter=letter;
		setText(this.letter);
	}
	
	/**
	 * Empty tiles get the background for the square's bonus, resolved from the current theme; a
	 * placed letter always uses the plain tile background.
	 */
	public void setLetter(Tile letter) {
		setText(letter);
		this.letter=letter;
		int res;
		if (letter.isEmpty()) {
			switch(bonusValue) {
			case DL_BONUS: res=R.attr.boardDL; break;
			case DW_BONUS: res=R.attr.boardDW; break;
			case TL_BONUS: res=R.attr.boardTL; break;
			case TW_BONUS: res=R.attr.boardTW; break;
			case QL_BONUS: res=R.attr.boardQL; break;
			case QW_BONUS: res=R.attr.boardQW; break;
			case MYSTERY_BONUS: res=R.attr.boardMystery; break;
			case START_NO_BONUS: res=R.attr.boardStar; break;
			case NO_BONUS: res=R.attr.boardEmpty; break;
			default : res=R.attr.buttonTile;
			}
		} else {
			res=R.attr.buttonTile;
		}
		TypedValue tv=new TypedValue();
		context.getTheme().resolveAttribute(res, tv, true);
		this.setBackgroundResource(tv.resourceId);
		invalidate();
	}
	
	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}

	public void setPreviewLetter(Tile previewLetter) {
		this.previewLetter = previewLetter;
		TypedValue tv=new TypedValue();
		context.getTheme().resolveAttribute(R.attr.boardPreview, tv, true);
		if (letter.isEmpty()) {
			setText(previewLetter);
			this.setBackgroundResource(tv.resourceId);
			invalidate();
		}
	}

	public void setSize(int size) {
		if (size!=this.size) {
			this.centerPaint.setTextSize(0.6f*size);
			this.wildPaint.setTextSize(0.6f*size);
			// Letter text is 60% of the width and the score a quarter using integer division: size
			// 50 gives 30 and 12.
			this.valuePaint.setTextSize(size/4);
			this.size=size;
		}
	}

	/**
	 * '!' hides the view entirely. No text is drawn for empty tiles or '.', and a score shows only
	 * for non-blank tiles once setScoring has supplied both table and rules.
	 */
	private void setText(Tile tile) {
		if (tile.letter=='!') {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
		String letter="";
		String value="";
		if (!tile.isEmpty() && tile.letter!='.') {
			letter=""+tile.getUpperLetter();
			if (!tile.blank && this.scoreTable!=null && this.scoreRules!=null) {
				value=""+ScoreCalculator.letterScore(tile.letter, this.scoreTable, this.scoreRules);
			}
		}
		this.letterText=letter;
		this.valueText=value;
		invalidate();
	}

	/**
	 * Redraws at once so tiles that already hold letters show their scores.
	 */
	public void setScoring(GameType scoreTable, DictionaryType dictionaryType) {
		this.scoreTable=scoreTable;
		this.scoreRules=dictionaryType;
		setText(this.letter);
	}

	/**
	 * Empty or non-draggable tiles refuse; setDragArea must come first. The bundle keys are the
	 * ones the drag listener reads back.
	 */
	public boolean startDrag() {
		if (!letter.isEmpty() && dragAndDroppable) {
			Bundle data=new Bundle();
			data.putInt("id", dragId);
			data.putBoolean("is_blank",letter.blank);
			data.putChar("letter",letter.letter);
			dragShadow=new DragShadow(this);
			dragArea.startDrag(data,dragShadow);
			return true;
		} else {
			return false;
		}
	}

	public void setZoomListener(PointCallback callback) {
		zoomListener=callback;
	}
	
	/**
	 * Shared by all tile views and never reset, so each view gets its own id.
	 */
	private static int nextId;

}
