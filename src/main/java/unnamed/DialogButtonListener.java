/*
 * Click listener for a dialog button: with a handler it posts the stored message code and does not
 * dismiss the dialog itself; without one it only dismisses the dialog.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

final class DialogButtonListener implements View.OnClickListener
{	
    private Handler handler;
    private int what;
    private CustomDialog dialog;
    
    DialogButtonListener(Handler handler, int what, CustomDialog dialog)
    {
        super();
        this.handler = handler;
        this.what = what;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
    	if(this.handler != null)
    	{
    		this.handler.sendEmptyMessage(this.what);
    	}else{
    		this.dialog.dismiss();
    	}
    }
}
