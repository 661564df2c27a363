/*
 * Builds a transparent-themed dialog from an inflated layout holding a tips text, a cancel button
 * and a reset button. Builder.build creates the dialog, wires cancel to dismiss it, and stores the
 * three views in public Builder fields so the caller can set the text and attach a reset handler
 * afterwards. Those fields stay null until build has run.
 */
package app.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dj.djmshare.R;

public class CleanDialog extends Dialog {
	
	private Context context = null;  
	
	public CleanDialog(Context context, int theme) {
		super(context, theme);
		this.context  = context;  
	}
	
	public static class Builder {  
  
        public Context context;  
        
        public TextView tipsContent;
        public Button cancelButton;  
        public Button resetButton;  
  
        public Builder(Context context) {  
            this.context = context;  
        }  
        
        public CleanDialog build() {  
        	
        	LayoutInflater inflater = (LayoutInflater) context  
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
            
            // Declared final because the cancel listener below captures it to dismiss this same
            // dialog.
            final CleanDialog dialog = new CleanDialog(context, R.style.transparentDialog);  
  
            View layout = inflater.inflate(R.layout.djm_dialog_cbxdy_clean, null);  
            dialog.addContentView(layout, new ActionBar.LayoutParams(  
                    ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));  
            dialog.setContentView(layout);  
            
            tipsContent = (TextView) layout.findViewById(R.id.djm_cbxdy_clean_dialog_tips_content);
            
            cancelButton = (Button) layout.findViewById(R.id.djm_cbxdy_clean_dialog_tips_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
            
            // No click handler is attached here, so the caller sets one through this field after
            // build.
            resetButton = (Button) layout.findViewById(R.id.djm_cbxdy_clean_dialog_tips_reset);
            
            
            return dialog;  
        }  
	}
}
