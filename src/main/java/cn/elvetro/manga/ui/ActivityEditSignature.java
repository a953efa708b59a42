/*
 * Edits the logged-in account's signature. The input is filled from the stored user info, and each
 * text change enables the save button only while the text differs from the stored signature. Save
 * starts SaveSignatureTask with the user key and the new text. Back, from either the title icon or
 * the system key, goes through confirmExit, which asks before dropping unsaved changes.
 * finishWithResult sets a boolean "result" extra under resultCode, which ActivityEditUserInfo
 * checks before refreshing its signature text.
 */
package cn.elvetro.manga.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.AccountManager;

public class ActivityEditSignature extends BukaTranslucentActivity implements TextWatcher,View.OnClickListener {
    /**
     * Result code sent with the "result" extra; the caller compares against this value rather than
     * RESULT_OK, so changing it changes what the caller accepts.
     */
    public static int resultCode = 20;

    private ImageView backView;
    private Button saveButton;
    private EditText signatureInput;
    ViewProgressBar progressBar;
    
    /*返回结果*/
    final void finishWithResult(boolean result)
    {
        // Only the result is set here; this method does not call finish, so the activity stays
        // open after it.
        Intent intent=new Intent();
        intent.putExtra("result",result);
        setResult(resultCode,intent);
    }
    
    /*初始化视图*/
    private void initViews()
    {
        backView=(ImageView)findViewById(R.id.backTitle);
        saveButton=(Button)findViewById(R.id.saveTitle);
        signatureInput=(EditText)findViewById(R.id.signatureInput);
        progressBar=(ViewProgressBar)findViewById(R.id.progressBar);
        progressBar.setOnClickListener(null);
        
        backView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The activity itself receives the text-change callbacks, which drive the save button
        // state in onTextChanged.
        signatureInput.addTextChangedListener(this);
    }

    /*显示当前签名*/
    private void showCurrentSignature()
    {
        signatureInput.setText(AccountManager.getInstance().getUserInfo().getSignature());
    }

    
    /*退出*/
    private void confirmExit()
    {
        // The views are bound only when logged in, so a null input leaves nothing to compare and
        // the screen simply closes.
        if(signatureInput==null){
            finish();
            return;
        }
        String signature=signatureInput.getText().toString();
        String curSignature=AccountManager.getInstance().getUserInfo().getSignature();
        
        // The discard dialog appears only when both strings exist and differ; typing and then
        // restoring the original text closes without asking.
        if(signature!=null&&curSignature!=null&&!signature.equals(curSignature)){
            showDiscardDialog();
        }else{
            finish();
        }
    }

    /*保存*/
    private void saveSignature()
    {
        String signature=signatureInput.getText().toString();
        String curSignature=AccountManager.getInstance().getUserInfo().getSignature();
        
        // Nothing is sent when the text still matches the stored signature.
        if(signature!=null && !signature.equals(curSignature)){
            // An emptied signature is sent as a single space, so clearing "hi" submits " " rather
            // than an empty string.
            if("".equals(signature)){
                signature=" ";
            }
            
            SaveSignatureTask saveTask = new SaveSignatureTask(this, AccountManager.getInstance().getUserInfo().getUserKey(),signature);
            saveTask.start((Object[])new Void[]{});
        }
    }
    
    /*显示信息*/
    private void showDiscardDialog()
    {
        AlertDialog.Builder dlgBuider=new AlertDialog.Builder(this);
        dlgBuider.setTitle(R.string.hint);
        dlgBuider.setMessage(R.string.discardPrompt);
        dlgBuider.setPositiveButton(R.string.menuItemSure,new DiscardSignatureListener(this));
        dlgBuider.setNegativeButton(R.string.menuItemCancel,new CancelDiscardListener(this));
        
        Dialog dlg=dlgBuider.create();
        dlg.show();
    }

    @Override
    public void afterTextChanged(Editable s) {
        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }
    
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onClick(View v) {
           switch(v.getId()){
            case R.id.backTitle:
                confirmExit();
                break;
            case R.id.saveTitle:
                saveSignature();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editsignature);
        // Views are bound only when logged in; otherwise the fields stay null.
        if(AccountManager.getInstance().isLoggedIn()){
            initViews();
            showCurrentSignature();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Keeps save disabled while the text equals the stored signature, for example right after
        // showCurrentSignature fills the input.
        if(s.toString().equals(AccountManager.getInstance().getUserInfo().getSignature())){
            saveButton.setEnabled(false);
        }else{
            saveButton.setEnabled(true);
        }
    }
    
}
