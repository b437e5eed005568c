/*
 * Builds and shows a themed message dialog from the dialog_message layout. The Builder picks a
 * style from the app theme, classic, light, or dark as the default, and each of its setters
 * forwards to the dialog and returns the builder for chaining. Setters that fill the icon, message
 * or a button also make that view visible. Each button runs its optional listener with the
 * matching DialogInterface code and then dismisses the dialog. Progress shows either as an
 * indeterminate bar or as a determinate bar moved by setProgress.
 */
package com.sytetor.zenrador.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.AppPreferences;
import com.sytetor.galleryui.R;

public class MessageDialog extends Dialog {
	/**
	 * getDialog returns the dialog without showing it; show displays it and returns it.
	 */
	public static class Builder {
		private MessageDialog dialog;
		
		/**
		 * Each theme case lets a touch outside the dialog cancel it.
		 */
		public Builder(Context context) {
			switch(AppPreferences.getTheme(context)) {
			case CLASSIC: 
				dialog=new MessageDialog(context, R.style.ErrorDialogClassic);
				dialog.setCanceledOnTouchOutside(true);
				break;
			case LIGHT:
				dialog=new MessageDialog(context, R.style.ErrorDialogTiles);
				dialog.setCanceledOnTouchOutside(true);
				break;
			case DARK:
			// DARK and any theme not listed use the board style.
			default:
				dialog=new MessageDialog(context, R.style.ErrorDialogBoard);
				dialog.setCanceledOnTouchOutside(true);
				break;
			}
		}
		
		public MessageDialog getDialog() {
			return dialog;
		}
		
		public Builder setCancelable(boolean isCancelable) {
			dialog.setCancelable(isCancelable);
			return this;
		}
		
		/**
		 * Loads the drawable from the dialog's own context, then shows it through setIconDrawable.
		 */
		public Builder setIconDrawableRes(int resId) {
			Drawable icon = dialog.getContext().getResources().getDrawable(resId);
			dialog.setIconDrawable(icon);
			return this;
		}
		
		public Builder setHeaderRes(int resId) {
			dialog.setHeaderText(dialog.getContext().getString(resId));
			return this;
		}
		
		public Builder setHeaderText(String text) {
			dialog.setHeaderText(text);
			return this;
		}
		
		public Builder setNegativeButton(String text,
				OnClickListener listener) {
			dialog.setNegativeButton(text, listener);
			return this;
		}

		public Builder setNeutralButton(String text,
				OnClickListener listener) {
			dialog.setNeutralButton(text, listener);
			return this;
		}

		public Builder setOnDismissListener(OnDismissListener onDismissListener) {
			dialog.setOnDismissListener(onDismissListener);
			return this;
		}		
		
		public Builder setPositiveButton(String text,
				OnClickListener listener) {
			dialog.setPositiveButton(text, listener);
			return this;
		}
		
		public Builder setProgressVisible(boolean visible, boolean indeterminate) {
			dialog.setProgressVisible(visible, indeterminate);
			return this;
		}
		
		public Builder setMessageRes(int resId) {
			dialog.setMessage(dialog.getContext().getString(resId));
			return this;
		}
		
		public Builder setMessage(String message) {
			dialog.setMessage(message);
			return this;
		}
		
		public Builder setIconResource(int resourceId) {
			dialog.setIconResource(resourceId);
			return this;
		}
		
		public MessageDialog show() {
			dialog.show();
			return dialog;
		}		
	}
	
	/**
	 * Private, so dialogs come only from Builder; setting the content view here lets every setter
	 * find its views at once.
	 */
	private MessageDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_message);
	}

	public void setIconDrawable(Drawable icon) {
		ImageView iv=(ImageView)this.findViewById(R.id.msgIconImage);
		iv.setVisibility(View.VISIBLE);
		iv.setImageDrawable(icon);
	}
	
	public void setHeaderText(String text) {
		((TextView)this.findViewById(R.id.msgIconText)).setText(text);
	}
	
	/**
	 * The dialog is dismissed after the listener runs, and also when no listener is given.
	 */
	public void setNegativeButton(String text, final OnClickListener clickListener) {
		Button btn=(Button)this.findViewById(R.id.dialog_btn_negative);
		btn.setVisibility(View.VISIBLE);
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (clickListener!=null) {
					clickListener.onClick(MessageDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
				MessageDialog.this.dismiss();
			}
		});
	}

	/**
	 * Behaves like the negative button but reports BUTTON_NEUTRAL.
	 */
	public void setNeutralButton(String text, final OnClickListener clickListener) {
		Button btn=(Button)this.findViewById(R.id.dialog_btn_neutral);
		btn.setVisibility(View.VISIBLE);
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (clickListener!=null) {
					clickListener.onClick(MessageDialog.this, DialogInterface.BUTTON_NEUTRAL);
				}
				MessageDialog.this.dismiss();
			}
		});			
	}
		
	/**
	 * Behaves like the negative button but reports BUTTON_POSITIVE.
	 */
	public void setPositiveButton(String text, final OnClickListener clickListener) {
		Button btn=(Button)this.findViewById(R.id.dialog_btn_positive);
		btn.setVisibility(View.VISIBLE);
		btn.setText(text);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (clickListener!=null) {
					clickListener.onClick(MessageDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
				MessageDialog.this.dismiss();
			}
		});		
	}
	
	/**
	 * Does not make the bar visible; setProgressVisible(true, false) shows it and resets it to 0
	 * first.
	 */
	public void setProgress(int progress) {
		ProgressBar pb=(ProgressBar)this.findViewById(R.id.msgProgressBar);
		pb.setProgress(progress);		
	}

	/**
	 * There are two separate bars. The indeterminate one is msgProgressBar2. The determinate one
	 * is reset to 0 on every call, and only it is moved by setProgress.
	 */
	public void setProgressVisible(boolean visible, boolean indeterminate) {
		ProgressBar pb;
		if (indeterminate) {
			pb=(ProgressBar)this.findViewById(R.id.msgProgressBar2);
		} else {
			pb=(ProgressBar)this.findViewById(R.id.msgProgressBar);
			pb.setProgress(0);
		}
		// Hiding uses GONE, so the bar also gives up its space in the layout.
		pb.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	
	/**
	 * The message view is made visible only when text is set.
	 */
	public void setMessage(String message) {
		TextView tv=(TextView)this.findViewById(R.id.msgDetailText);
		tv.setVisibility(View.VISIBLE);
		tv.setText(message);		
	}

	/**
	 * Same icon view as setIconDrawable; whichever runs last decides the image.
	 */
	public void setIconResource(int iconResource) {
		ImageView iv=(ImageView)this.findViewById(R.id.msgIconImage);
		iv.setVisibility(View.VISIBLE);
		iv.setImageResource(iconResource);
	}
}
