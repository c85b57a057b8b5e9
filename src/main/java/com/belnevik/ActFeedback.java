/*
 * Collects free-text feedback and submits it on a background SubmitFeedbackThread while a progress
 * dialog is shown. On a submit click, the code hides the keyboard, checks the network, rejects
 * empty text, then posts 12 to show dialog 1000 and starts the thread. When code 10003 reaches the
 * Handler, the dialog closes, a success toast appears and the screen finishes. The title image and
 * the Back key both return by starting ActMore. progressShowing records whether dialog 1000 is up,
 * so it is removed only once.
 */
package com.belnevik;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import unnamed.AppUtil;

public class ActFeedback extends Activity implements Handler.Callback, View.OnClickListener {
    // 标题按钮
    private ImageView titleImage;
    // 内容
    private EditText contentEdit;
    // 提交按钮
    private Button submitButton;
    // 进度窗口标识
    private boolean progressShowing = false;
    // Handler
    Handler handler;
    // 全局变量
    private SoftApplication softApplication;

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets Handler.handleMessage also run after this callback.
        switch (msg.what) {
            case 12:// 显示进度窗口
                progressShowing = true;
                showDialog(1000);
                break;
            case 13:// 关闭进度窗口
                if (progressShowing) {
                    // removeDialog both dismisses the dialog and drops the cached one, so the next
                    // showDialog(1000) builds a new dialog through onCreateDialog.
                    removeDialog(1000);
                    progressShowing = false;
                }
                break;
            case 10003:// 反馈提交成功
                // The 13 is only queued; the dialog is removed and the flag cleared right here.
                // When 13 later arrives, the flag is false and that case does nothing.
                handler.sendEmptyMessage(13);
                removeDialog(1000);
                progressShowing = false;
                AppUtil.showToast(this, getString(R.string.submitSuccess));
                this.finish();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof Button) {
            if (v == submitButton) {// 提交
                //隐藏软键盘
                try {
                    // Hiding the keyboard needs the focused view's window token, and with no focus
                    // there is nothing to hide. Any exception is only logged, so the submission
                    // steps below still run.
                    InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view != null)
                        mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String content = contentEdit.getText().toString();
                // This check only shows a toast; the empty-text check below runs whether or not a
                // network is connected.
                if (!AppUtil.isNetworkConnected(this)) {// 检查网络连接情况
                    AppUtil.showToast(this, getString(R.string.checkNetwork));
                }
                // Editable.toString() does not return null, so in practice only "" is rejected.
                // Whitespace-only text such as " " passes and is submitted.
                if (content == null || content.equals("")) {
                    AppUtil.showToast(this, getString(R.string.inputEmpty));
                } else {
                    handler.sendEmptyMessage(12);
                    new SubmitFeedbackThread(this, content).start();
                }
            }
        } else if (v instanceof ImageView) {
            if (v == titleImage) {// 返回
                startActivity(new Intent(this, ActMore.class));
                this.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_submitfeedback);
        softApplication = (SoftApplication) getApplication();
        softApplication.registerActivity(this);
        // 创建主线程 Handler
        handler = new Handler(this);
        // 标题按钮
        titleImage = (ImageView) this.findViewById(R.id.imvTitle);
        titleImage.setOnClickListener(this);
        // 内容
        contentEdit = (EditText) this.findViewById(R.id.etContent);
        // 提交按钮
        submitButton = (Button) this.findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog progressDialog = new ProgressDialog(ActFeedback.this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        return progressDialog;
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag makes a 13 handled after destroy skip removeDialog.
        progressShowing = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens ActMore explicitly and finishes; the key event still goes to super
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, ActMore.class));
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
