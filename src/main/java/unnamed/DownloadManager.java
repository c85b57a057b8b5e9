/*
 * Process-wide download registry plus static helpers for building and dismissing CustomDialog
 * prompts. startDownload records an AppBean under its appId and starts DownloadService with that
 * id in the intent; getTask and removeTask read and drop entries by the same id. Starting an id
 * that is already registered only shows a toast. The singleton and its map are created and changed
 * without any locking.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.evdario.jifenqiang.util.Logger;
import com.evdario.jifenqiang.util.download.DownloadService;
import com.belnevik.R;

import java.util.HashMap;

public final class DownloadManager {
	private static DownloadManager instance;
	public HashMap pending;
	private HashMap tasks;

    private DownloadManager()
    {
    	Logger.info("DownloadManager", "create DownloadManager");
	    tasks = new HashMap();
    }
    
	/**
	 * 显示对话框
	 * @param context
	 * @param title 标题 可为空
	 * @param content 提示信息内容
	 * @return CustomDialog
	 */
    public static CustomDialog showDialog(Context context,Handler handler, String title, String content)  
    {    	
		// Defaults to no checkbox, default button texts, and codes 21 for the left button and 20
		// for the right.
		return showDialog(context, handler, title, content, false, "", "",21, 20);
    }
	
    public static CustomDialog showDialog(Context context,Handler handler, String title, String content,
    		boolean hasCheck, String leftText, String rightText, int leftWhat, int rightWhat)  
    {    	
    	CustomDialog dialog = new CustomDialog(context);
		
		dialog.setContent(content);
		if (title != null && !"".equals(title)) {
			dialog.setTitle(title);
		}

    	if(!hasCheck)
    	{
    		dialog.hideCheckBox();
    	}
    	
    	if(leftText != null && !"".equals(leftText))
    	{
    		dialog.setLeftText(leftText);
    	}

    	if(rightText != null && !"".equals(rightText))
    	{
    		dialog.setRightText(rightText);
    	}			
		
		// With no handler and no positive codes the whole button row is hidden; otherwise a code
		// of 0 or less removes only that button.
		if (handler == null && leftWhat <= 0 && rightWhat <= 0) {
			dialog.hideButtonLayout();
		} else {
			if(leftWhat > 0)
			{
				// A lone left button gets the cancel-style background.
				if(rightWhat <= 0)
				{			
					dialog.getLeftButton().setBackgroundResource(R.xml.btn_dialog_cancel_selector);
				}
				
				dialog.setLeftClickListener(new DialogClickListener(handler , leftWhat, dialog));
			} else {
				dialog.removeLeftLayout();
			}

			if(rightWhat > 0)
			{				
				// A lone right button gets the same background and a fixed label.
				if(leftWhat <= 0)
				{		
					dialog.getRightButton().setBackgroundResource(R.xml.btn_dialog_cancel_selector);
					dialog.getRightButton().setText("确定");
				}
				
				dialog.setRightClickListener(new DialogButtonListener(handler, rightWhat,dialog));
			} else {
				dialog.removeRightLayout();
			}			
		}
		
		// An exception from show() is only printed, and the dialog is still returned.
		try{
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
		
    	return dialog;
    }
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }
    
    public static void dismissDialog(CustomDialog dialog) {
    	if (dialog != null) {

			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Returns null when the map is empty or has no entry for the id; the int is boxed to an
     * Integer key.
     */
    public final AppBean getTask(int id)
    {
    	return tasks != null && tasks.size() > 0 ? (AppBean) tasks.get(id) : null;
    }
    
	public final void startDownload(Context context, AppBean task) {
		// Without mounted external storage it only shows a long toast and registers nothing.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "检测不到sd卡，不能下载安装应用。", Toast.LENGTH_LONG).show();
			return;
		}
		
		try {
			String tip = "下载中";
			
			// A task already present is not restarted; the toast then keeps the default text
			// instead of the queued text.
			if (!tasks.containsKey(task.appId)) {
				tasks.put(task.appId, task);				
				
				Intent intent = new Intent(context, DownloadService.class);
				intent.putExtra("id", task.appId);
				context.startService(intent);
				
				tip = "已加入下载队列";
			}

			Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public final void removeTask(int id) {
        if (tasks.containsKey(id)) {
            tasks.remove(id);
        }
    }
}
