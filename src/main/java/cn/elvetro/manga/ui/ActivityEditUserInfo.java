/*
 * Shows and edits the logged-in user's profile: avatar, real name, gender, nickname, birthday,
 * signature and two option flags. onCreate binds the views and starts LoadUserInfoTask;
 * updateUserInfoViews then copies the AccountManager's ComicInfo into the rows. Each row click
 * opens a dialog, an inline editor or a child activity. Changes are sent by background tasks kept
 * in fields, so a repeated action can cancel an unfinished older one and onDestroy can cancel them
 * all. An avatar change goes through pickPhoto, cropping into headTempPath and UploadHeadTask,
 * while signature edits come back through onActivityResult.
 */
package cn.elvetro.manga.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cn.elvetro.manga.R;
import cn.elvetro.manga.logic.AccountManager;
import cn.elvetro.manga.logic.AppConfig;
import cn.elvetro.manga.logic.DataLoader;
import cn.elvetro.manga.logic.AvatarLoader;
import cn.elvetro.manga.logic.RequestResult;
import cn.elvetro.manga.logic.ResultInfo;
import cn.elvetro.manga.logic.StatsTracker;
import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.logic.UserInfoUpdateManager;
import app.util.BukaUtils;
import app.support2.FileUtil;
import app.support2.DocumentUtils;

public class ActivityEditUserInfo extends BukaTranslucentActivity implements View.OnClickListener,ViewDownloadStatusBox.OnStatusBoxButtonListener{
    
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them, so the three
     * values must stay distinct.
     */
    public static int requestPickPhoto=100;    //选取图片
    public static int requestEditSignature=101;    //编辑签名
    public static int requestCropPhoto=102;//裁切图片
    
    /**
     * One shared file for cropped avatar output: createHeadTempFile recreates it empty, the
     * pre-KitKat picker or startCrop writes into it, and clearHeadTemp deletes it.
     */
    static final String headTempPath=AppConfig.getTempDir()+"headTemp.jpg";//头像裁切临时文件路径
    
    ViewDownloadStatusBox downloadStatusBox;
    
    private final int progressMax=100;
    private final int retryCount=5;
    
    /**
     * True while the inline real-name editor is open; handleBack reads it to close the editor
     * instead of the screen.
     */
    private boolean editing=false;  //编辑中
    
    private LinearLayout photoRow;
    private LinearLayout changePasswordRow;
    private LinearLayout nameRow;
    private LinearLayout genderRow;
    private LinearLayout nicknameRow;
    private LinearLayout birthdayRow;
    private LinearLayout signatureRow;
    private LinearLayout flagOneRow;
    private LinearLayout flagTwoRow;
    
    LinearLayout loadingLayout;
    LinearLayout infoRow;
    ImageView avatarView;
    private ImageView backView;
    TextView accountText;
    TextView genderText;
    TextView nicknameText;
    TextView birthdayText;
    private TextView signatureText;
    TextView infoText;
    CheckBox flagOneCheck;
    CheckBox flagTwoCheck;
    
    private ViewSetUserName userNameView;
    ViewProgressBar progressBar;
    
    /**
     * Applied as an InputFilter in createNicknameDialog, so typing stops at 10 characters.
     */
    private final int nicknameMaxLength=10;
    private final int signatureMaxLength=30;
    
    private AvatarLoader imageDownloader;

    /**
     * Each running request is kept in a field so that starting the same action again, or
     * onDestroy, can cancel the unfinished one.
     */
    InfoEditTask loadInfoTask;
    ProfileEditTask pendingTask;
    private SaveBirthdayTask birthdayTask;
    private UpdateFlagOneTask flagOneTask;
    private UpdateFlagTwoTask flagTwoTask;
    private LoadUserInfoTask refreshUserTask;
    private UploadHeadTask uploadHeadTask;
    
    /*创建生日对话框*/
    private Dialog createBirthdayDialog(String birthdayString)
    {
        AlertDialog dialog=null;
        Calendar calendar=null;
        
        SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
        
        Date srcDate=null;
        // A string that does not parse as yyyy-MM-dd shows a toast and makes this method return
        // null, so callers must check for null before showing.
        try {
            srcDate=dateFormat.parse(birthdayString);
        } catch (ParseException e) {
            Toast.makeText(this, getString(R.string.dateFormatError),Toast.LENGTH_SHORT).show();
            return null;
        }
        
        
        calendar=Calendar.getInstance();
        // A missing or all-zero birthday starts the picker on January 1, twenty years before the
        // current year: with current year Y the picker opens at Y-20, month 0, day 1.
        if(srcDate==null || "0000-00-00".equals(birthdayString)){
            int nowYear=Calendar.getInstance().get(Calendar.YEAR);
            calendar.set(nowYear-20, 0, 1);
        }else{
            calendar.setTime(srcDate);
        }
        
        // These starting values go to the listeners so that saveBirthday can tell whether the
        // picked date differs.
        final int year=calendar.get(Calendar.YEAR);
        final int month=calendar.get(Calendar.MONTH);
        final int day=calendar.get(Calendar.DAY_OF_MONTH);
        
        //根据SDK版本区别化处理
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            // From Honeycomb on, the dialog's own date-set callback is null and its two buttons
            // are replaced with custom listeners. Older versions wrap a bare DatePicker in an
            // AlertDialog instead.
            DatePickerDialog datePickerDialog=new DatePickerDialog(this, null, year, month, day);
            
            dialog=datePickerDialog;
            //这里是处理dataPicker确定取消按扭的地方
            datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.menuItemCancel), new BirthdayCancelListener(this));
            datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.menuItemSure), new BirthdayPickedListener(this, srcDate, birthdayString, year, month, day));
        }else{
            DatePicker dataPicker=new DatePicker(this);
            
            dataPicker.init(year, month, day, null);
            
            AlertDialog.Builder dlgBuilder=new AlertDialog.Builder(this);
            dlgBuilder.setTitle(R.string.birthday);
            dlgBuilder.setView(dataPicker);
            dlgBuilder.setPositiveButton(R.string.menuItemSure, new LegacyBirthdayPickedListener(this, dataPicker, srcDate, birthdayString, year, month, day));
            dlgBuilder.setNegativeButton(R.string.menuItemCancel, new LegacyBirthdayCancelListener(this));
            dialog=dlgBuilder.create();
        }
        
        return dialog;
    }
    
    /*开始裁切头像*/
    private void startCrop(Uri uriSrc,Uri uriDst){
        // Asks an external crop activity for a 1:1 region scaled to a 200 by 200 JPEG written to
        // uriDst; the result arrives in onActivityResult under requestCropPhoto.
        Intent intent=new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriSrc, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("output", uriDst);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, requestCropPhoto);
    }
    
    /*出错信息提示*/
    private void showRequestResult(ResultInfo result,int msgResId){
        // A non-empty message from the result is shown in a dialog; otherwise the given string
        // resource is shown as a toast.
        if(result!=null && !TextUtils.isEmpty(result.message)){
            showMessageDialog(result.message);
        }else{
            showToast(getString(msgResId));
        }
    }
    
    
    /*保存生日*/
    final void saveBirthday(Date srcDate, String birthdayString, int year,
            int month, int day, int pickedYear, int pickedMonth, int pickedDay) {
        
        // Calendar months run from 0, so one is added: pickedYear=1990, pickedMonth=0, pickedDay=5 gives
        // "1990-01-05".
        String dataString=String.format("%04d-%02d-%02d", pickedYear,pickedMonth+1,pickedDay);
        
        // With no earlier birthday, the picked date is saved at once with no range or change
        // check, after an unfinished load task is cancelled.
        if(srcDate==null || "0000-00-00".equals(birthdayString)){
            if(loadInfoTask!=null && loadInfoTask.getStatus()!=AsyncTask.Status.FINISHED){
                loadInfoTask.cancel(true);
            }
            
            birthdayTask=new SaveBirthdayTask(
                    this, AccountManager.getInstance().getUserInfo().getUserKey(),dataString);
            birthdayTask.start((Object[])new Void[]{});
        }else{
            //检测值是否有变化
            if(year!=pickedYear || month!=pickedMonth || day!=pickedDay){
                //检测年份是否超出范围
                int nowYear=Calendar.getInstance().get(Calendar.YEAR);
                // Accepted years run from nowYear-100 to nowYear-5 inclusive; with current year Y,
                // picking Y-3 or Y-101 only shows a toast.
                if(pickedYear>(nowYear-5) || pickedYear <(nowYear-100)){
                    Toast.makeText(ActivityEditUserInfo.this, R.string.birthdayLengthHint, Toast.LENGTH_SHORT).show();
                }else{
                    // An unfinished earlier save is cancelled so that only the latest picked date
                    // is sent.
                    if(birthdayTask!=null && birthdayTask.getStatus()!=AsyncTask.Status.FINISHED){
                        birthdayTask.cancel(true);
                    }
                    
                    birthdayTask=new SaveBirthdayTask(
                            this, AccountManager.getInstance().getUserInfo().getUserKey(),dataString);
                    birthdayTask.start((Object[])new Void[]{});
                }
            }
        }
    }
    
    /*创建昵称对话框*/
    private Dialog createNicknameDialog(String nickname)
    {
        final EditText nicknameInput=new EditText(this);
        // The input is filled from the stored user info; the nickname parameter goes only to the
        // confirm listener.
        nicknameInput.setText(AccountManager.getInstance().getUserInfo().getNickname());
        
        InputFilter lengthFilter=new InputFilter.LengthFilter(nicknameMaxLength);
        nicknameInput.setFilters(new InputFilter[]{lengthFilter});
        
        
        AlertDialog.Builder diologBuilder=new AlertDialog.Builder(this);
        diologBuilder.setTitle(R.string.nickName)
        .setView(nicknameInput)
        .setPositiveButton(R.string.menuItemSure, new NicknameConfirmListener(this, nicknameInput, nickname))
        .setNegativeButton(R.string.menuItemCancel, null);
        
        return diologBuilder.create();
    }
    
    /*显示性别名字*/
    private String genderName(int gender)
    {
        String namesString=null;
        if(AccountManager.getInstance().isLoggedIn()){
            // Codes 0, 1 and 2 map to secret, male and female; any other code, or a logged-out
            // state, yields null, which setText shows as empty.
            switch(gender){
            case 0:
                namesString=getString(R.string.genderSecrecy);
                break;
            case 1:
                namesString=getString(R.string.genderMale);
                break;
            case 2:
                namesString=getString(R.string.genderFemale);
                break;
            }
        }
        
        return namesString;
    }
    
    /*请求修改标志*/
    synchronized RequestResult requestUpdateFlags(int flagIndex)
    {
        RequestResult result=null;
        DataLoader loader=new DataLoader();
        
        // The stored flags are read, the given bit mask is flipped and the whole value is sent:
        // stored flags 3 with flagIndex 1 sends 2, and flagIndex 2 sends 1. Being synchronized,
        // the read-flip-send sequence runs one call at a time on this activity.
        int newFlags=AccountManager.getInstance().getUserInfo().getFlags();
        newFlags = newFlags ^ flagIndex;
        result=loader.updateFlags(AccountManager.getInstance().getUserInfo().getUserKey(),newFlags);
        // The new flags are stored and saved only when the response code is 0; a null or failed
        // result leaves the local value unchanged.
        if(result!=null && result.code==0){
            AccountManager.getInstance().getUserInfo().setFlags(newFlags);
            AccountManager.getInstance().saveUserInfo(this);
        }
        
        return result;
    }
    
    /*显示提示信息*/
    private void showToast(String text)
    {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
    
    /*清除裁切时的临时文件*/
    final void clearHeadTemp()
    {
        FileUtil.deletePath(headTempPath);
    }
    
    /*显示信息对话框*/
    private void showMessageDialog(String message)
    {
        AlertDialog.Builder dialogBuilder=new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.hint);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(R.string.menuItemSure, null);
        dialogBuilder.show();
    }
    
    /*初始化视图*/
    private void initViews()
    {
        // When logged out the screen closes before any view is bound, so the view fields stay
        // null.
        if(!AccountManager.getInstance().isLoggedIn()){
            finish();
            return;
        }
        
        photoRow=(LinearLayout)findViewById(R.id.editUserInfoPhotoRow);
        
        changePasswordRow=(LinearLayout)findViewById(R.id.changePasswordRow);
        nameRow=(LinearLayout)findViewById(R.id.editUserInfoNameRow);
        genderRow=(LinearLayout)findViewById(R.id.editUserInfoGenderRow);
        nicknameRow=(LinearLayout)findViewById(R.id.editUserInfoNickNameRow);
        birthdayRow=(LinearLayout)findViewById(R.id.editUserInfoBirthdayRow);
        signatureRow=(LinearLayout)findViewById(R.id.editUserSignatureRow);
        flagOneRow=(LinearLayout)findViewById(R.id.editUserFlagOneRow);
        flagTwoRow=(LinearLayout)findViewById(R.id.editUserFlagTwoRow);
        
        infoRow=(LinearLayout)findViewById(R.id.editUserInfoRow);
        avatarView=(ImageView)findViewById(R.id.avatarView);
        accountText=(TextView)findViewById(R.id.accountText);
        genderText=(TextView)findViewById(R.id.userGenderText);
        nicknameText=(TextView)findViewById(R.id.nicknameText);
        birthdayText=(TextView)findViewById(R.id.birthdayText);
        signatureText=(TextView)findViewById(R.id.signatureText);
        infoText=(TextView)findViewById(R.id.infoText);
        flagOneCheck=(CheckBox)findViewById(R.id.flagOneCheck);
        flagTwoCheck=(CheckBox)findViewById(R.id.flagTwoCheck);
        loadingLayout=(LinearLayout)findViewById(R.id.loadingStatus);
        
        userNameView=(ViewSetUserName)findViewById(R.id.userNameView);
        userNameView.setOnEditListener(new UserNameEditListener(this));
        // The real-name editor starts hidden; beginNameEditing shows it when the name row is
        // tapped.
        userNameView.hideEditor();
        userNameView.setMaxLength(signatureMaxLength);
        progressBar=(ViewProgressBar)findViewById(R.id.progressBar);
        progressBar.setOnClickListener(null);
        
        downloadStatusBox=(ViewDownloadStatusBox)findViewById(R.id.uiBox);
        // This activity receives the status box button events, and onRetry reloads the user info.
        downloadStatusBox.setIDownloadStatusBoxBtn(this);
        downloadStatusBox.init();
        
        backView=(ImageView)findViewById(R.id.editInfoBack);
        
        
        photoRow.setOnClickListener(this);
        changePasswordRow.setOnClickListener(this);
        nameRow.setOnClickListener(this);
        genderRow.setOnClickListener(this);
        nicknameRow.setOnClickListener(this);
        birthdayRow.setOnClickListener(this);
        signatureRow.setOnClickListener(this);
        flagOneRow.setOnClickListener(this);
        flagTwoRow.setOnClickListener(this);
        infoRow.setOnClickListener(this);
        backView.setOnClickListener(this);
        
        // The change password row stays visible only for account type 1.
        if(AccountManager.getInstance().getUserInfo().getAccountType()!=1){
            changePasswordRow.setVisibility(View.GONE);
        }
    }
    
    /*显示信息*/
    final void updateUserInfoViews()
    {
        AccountManager accountManager = AccountManager.getInstance();
        if(!accountManager.isLoggedIn()){
            return;
        }
        
        // Returns without changes while any of these views is unbound.
        if(this.accountText==null || genderText==null || this.userNameView==null || 
                this.nicknameText==null || this.birthdayText==null|| this.signatureText==null|| 
                this.flagOneCheck==null || this.flagTwoCheck==null){
            return;
        }
        
        ComicInfo userInfo=accountManager.getUserInfo();
        this.accountText.setText(userInfo.getUserName());
        
        //显示性别
        String genderString=genderName(userInfo.getGender());
        this.genderText.setText(genderString);
        
        //显示头像
        loadAvatar();
        
        //显示用户真名
        userNameView.setUserKey(userInfo.getUserKey());
        
        //显示昵称
        this.nicknameText.setText(userInfo.getNickname());
        
        //显示生日
        this.birthdayText.setText(userInfo.getBirthday());
        
        //显示签名
        this.signatureText.setText(userInfo.getSignature());
        
        int flags=userInfo.getFlags();
        
        //显示标志
        boolean isShowName=(flags & 0x01)!=0x01;
        this.flagOneCheck.setChecked(isShowName);
        boolean isShowBuka=(flags & 0x02)==0x02?false:true;
        this.flagTwoCheck.setChecked(isShowBuka);
    }
    
    /*加载头像*/
    final void loadAvatar()
    {
        if(!AccountManager.getInstance().isLoggedIn() || AccountManager.getInstance().getUserInfo().getAvatarUrl()==null || 
                imageDownloader==null|| avatarView==null){
            avatarView.setImageResource(R.drawable.ic_default_avatar);
            return;
        }
        
        // The cache path is the user's avatar directory plus the MD5 of the URL plus ".jpg", so a
        // different URL maps to a different file.
        String pathString = AppConfig.getAvatarDir(AccountManager.getInstance().getUserInfo().getUserId()) + BukaUtils.md5(AccountManager.getInstance().getUserInfo().getAvatarUrl())+ ".jpg";
        imageDownloader.load("", AccountManager.getInstance().getUserInfo().getAvatarUrl(), pathString,true);
    }
    
    /*开始编辑用户真名*/
    private void beginNameEditing()
    {
        if(this.userNameView!=null){
            userNameView.setEditState(false);
            userNameView.showEditor();
            editing=true;
        }
    }
    
    /*结束用户真名编辑*/
    final void endNameEditing()
    {
        if(this.userNameView!=null){
            userNameView.hideEditor();
            editing=false;
        }
    }
    
    
    /*显示提示信息*/
    private void showInfoDialog()
    {
        // Nothing opens when the info text is missing or empty.
        if(infoText==null || infoText.getText().toString().equals("")){
            return;
        }
        
        AlertDialog.Builder builder =new AlertDialog.Builder(ActivityEditUserInfo.this);
        builder.setMessage(infoText.getText().toString())
        .setNegativeButton(R.string.menuItemSure, new InfoDialogListener(this));
        builder.show();
    }
    
    /*选择头像*/
    private void pickPhoto()
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
        intent.setType("image/*");
        
        // Before KitKat the picker is asked to crop to 200 by 200 itself and write into the temp
        // file. On KitKat and later the raw pick comes back, and onActivityResult starts cropping.
        if(!BukaUtils.isKitKatOrLater()){
            //裁切参数
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("return-data", false);
            //裁切后图片输出处理
            File cropedPhotoFile=createHeadTempFile();
            intent.putExtra("output", Uri.fromFile(cropedPhotoFile));
        }
        
        startActivityForResult(intent, requestPickPhoto);
    }
    
    /*创建头像裁切临时文件,用来存放裁切后的图片*/
    private File createHeadTempFile() {

        // Any earlier crop output is deleted and the parent directory is made before an empty file
        // is created. A failed createNewFile is ignored, and the File is returned anyway.
        FileUtil.deletePath(headTempPath);
        FileUtil.ensureParentDirs(headTempPath);
        
        File file=new File(headTempPath);
        try {
            file.createNewFile();
        } catch (IOException e) {
        }
        
        return file;
    }
    
    /*修改密码*/
    private void openChangePassword()
    {
        Intent changePasswordIntent=new Intent(this,ActivityChangePassword.class);
        startActivity(changePasswordIntent);
    }
    
    /*显示性别选择*/
    private void showGenderDialog()
    {
        createGenderDialog().show();
    }
    
    /*编辑用户真名*/
    private void showUserNameEditor()
    {
        beginNameEditing();
        if(AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getUserInfo().getUserName()!=null){
            userNameView.setText(AccountManager.getInstance().getUserInfo().getUserName());
        }
    }
    
    /*编辑昵称*/
    private void showNicknameDialog()
    {
        createNicknameDialog(AccountManager.getInstance().getUserInfo().getNickname()).show();
    }
    
    /*编辑生日*/
    private void showBirthdayDialog()
    {
        Dialog birthdayDialog=createBirthdayDialog(AccountManager.getInstance().getUserInfo().getBirthday());
        if(birthdayDialog!=null){
            birthdayDialog.show();
        }
    }
    
    /*编辑签名*/
    private void openSignatureEditor()
    {
        Intent editSignatureActivity=new Intent(this, ActivityEditSignature.class);
        startActivityForResult(editSignatureActivity, requestEditSignature);
    }
    
    /*修改标志1*/
    private void toggleFlagOne()
    {
        // The checkbox flips at once, before any request result; an unfinished earlier toggle task
        // is cancelled before the new one starts.
        flagOneCheck.setChecked(!flagOneCheck.isChecked());
        if(flagOneTask!=null && flagOneTask.getStatus()!=AsyncTask.Status.FINISHED){
            flagOneTask.cancel(true);
        }
        flagOneTask=new UpdateFlagOneTask(this, 1);
        flagOneTask.start((Object[])new Void[]{});
    }
    
    /*修改标志2*/
    private void toggleFlagTwo()
    {
        // The same immediate flip and cancel-then-start order as toggleFlagOne, for the second
        // flag.
        flagTwoCheck.setChecked(!flagTwoCheck.isChecked());
        if(flagTwoTask!=null && flagTwoTask.getStatus()!=AsyncTask.Status.FINISHED){
            flagTwoTask.cancel(true);
        }
        flagTwoTask=new UpdateFlagTwoTask(this, 2);
        flagTwoTask.start((Object[])new Void[]{});
    }
    
    /*返回处理*/
    private void handleBack()
    {
        // While the name editor is open, back closes only the editor and keeps the screen.
        if(editing){
            endNameEditing();
        }else{
            finish();
        }
    }
    
    /*创建用户性别修改对话框*/
    private Dialog createGenderDialog()
    {
        int gender=AccountManager.getInstance().getUserInfo().getGender();
        // Maps gender to a list index: 1 selects item 0, 2 selects item 1, and 0 or any other
        // value leaves nothing selected (-1).
        int currentIndex=-1;
        switch(gender){
        case 0:
            currentIndex=-1;
            break;
        case 1:
            currentIndex=0;
            break;
        case 2:
            currentIndex=1;
            break;
        }
        
        AlertDialog.Builder build=new AlertDialog.Builder(ActivityEditUserInfo.this);
        build.setTitle(R.string.gender)
        .setSingleChoiceItems(R.array.genderArray,currentIndex,new GenderChoiceListener(this, gender))
        .setNegativeButton(R.string.menuItemCancel, null);
        return build.create();
    }
    
    /*加载用户信息*/
    private void loadUserInfo()
    {
        // An unfinished earlier load is cancelled so that only one refresh runs.
        if(refreshUserTask!=null && refreshUserTask.getStatus()!=AsyncTask.Status.FINISHED){
            refreshUserTask.cancel(true);
        }
        refreshUserTask=new LoadUserInfoTask(ActivityEditUserInfo.this, AccountManager.getInstance().getUserInfo().getUserKey());
        refreshUserTask.start((Object[])new Void[]{});
    }
    
    /*开始显示加载中*/
    final void showLoadingStatus()
    {
        // Hides the loading layout and shows the loading message in the status box instead.
        loadingLayout.setVisibility(View.GONE);
        downloadStatusBox.showMessage(0, R.string.loadingUserInfo);
    }
    
    @Override
    public void onRetry(int action) {
        // Every retry action, whatever its value, reloads the user info.
        loadUserInfo();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode==requestPickPhoto){
            if(resultCode==RESULT_OK){
                Uri uri = data.getData();
              
                // On KitKat and later, the picked document is resolved to a file path and cropped
                // into the temp file; an empty path ends the flow without a message.
                if(uri!=null && BukaUtils.isKitKatOrLater()){
                    //需要自行裁切图片
                    String usefulPathString=DocumentUtils.getPath(this, uri);
                    if(!TextUtils.isEmpty(usefulPathString)){
                        startCrop(Uri.fromFile(new File(usefulPathString)),Uri.fromFile(createHeadTempFile()));
                    }
                }else{
                    //上传头像
                    if(uploadHeadTask!=null){
                        // This branch runs before KitKat, where the picker already wrote the
                        // cropped image, or when the URI is null. Any earlier upload is cancelled
                        // whatever its status.
                        uploadHeadTask.cancel(true);
                    }
                    
                    uploadHeadTask=new UploadHeadTask(this, AccountManager.getInstance().getUserInfo().getUserKey());
                    uploadHeadTask.start((Object[])new Void[]{});
                }
            }
        }else if(requestCode==requestEditSignature){
            // The signature screen reports through its own result code rather than RESULT_OK, and
            // the text refreshes only when its "result" extra is true.
            if(resultCode==ActivityEditSignature.resultCode){
                boolean result=data.getBooleanExtra("result", false);
                if(result){
                    this.signatureText.setText(AccountManager.getInstance().getUserInfo().getSignature());
                }
            }
        }else if(requestCode==requestCropPhoto){
            // After a successful crop the temp file holds the image, so the upload starts here.
            if(resultCode==RESULT_OK){
                //上传头像
                if(uploadHeadTask!=null){
                    uploadHeadTask.cancel(true);
                }
                
                uploadHeadTask=new UploadHeadTask(this, AccountManager.getInstance().getUserInfo().getUserKey());
                uploadHeadTask.start((Object[])new Void[]{});
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        handleBack();
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.editUserInfoPhotoRow:
                pickPhoto();
                break;
            case R.id.editUserInfoNameRow:
                showUserNameEditor();
                break;
            case R.id.editUserInfoRow:
                showInfoDialog();
                break;
            case R.id.editUserInfoGenderRow:
                showGenderDialog();
                break;
            case R.id.editUserInfoNickNameRow:
                showNicknameDialog();
                break;
            case R.id.editUserInfoBirthdayRow:
                showBirthdayDialog();
                break;
            case R.id.editUserSignatureRow:
                openSignatureEditor();
                break;
            case R.id.changePasswordRow:
                openChangePassword();
                break;
            case R.id.editUserFlagOneRow:
                toggleFlagOne();
                break;
            case R.id.editUserFlagTwoRow:
                toggleFlagTwo();
                break;
            case R.id.editInfoBack:
                handleBack();
                break;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editinfo);
        // Every step is skipped when logged out, which leaves the loader and all views null.
        if(AccountManager.getInstance().isLoggedIn()){
            imageDownloader=new AvatarLoader();
            imageDownloader.setListener(1, new AvatarLoadCallback(this));
            initViews();
            loadUserInfo();
             
            //清除更新用户信息标志
            if(UserInfoUpdateManager.getInstance().needsUpdate(this)){
                UserInfoUpdateManager.getInstance().setNeedsUpdate(this,false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each task that has not finished is cancelled and its field cleared; finished tasks keep
        // their references.
        if(refreshUserTask!=null && refreshUserTask.getStatus()!=AsyncTask.Status.FINISHED){
            refreshUserTask.cancel(true);
            refreshUserTask=null;
        }
        
        if(birthdayTask!=null && birthdayTask.getStatus()!=AsyncTask.Status.FINISHED){
            birthdayTask.cancel(true);
            birthdayTask=null;
        }
        
        if(flagOneTask!=null && flagOneTask.getStatus()!=AsyncTask.Status.FINISHED){
            flagOneTask.cancel(true);
            flagOneTask=null;
        }
        
        if(flagTwoTask!=null && flagTwoTask.getStatus()!=AsyncTask.Status.FINISHED){
            flagTwoTask.cancel(true);
            flagTwoTask=null;
        }
        
        if(pendingTask!=null && pendingTask.getStatus()!=AsyncTask.Status.FINISHED){
            pendingTask.cancel(true);
            pendingTask=null;
        }
        
        if(loadInfoTask!=null && loadInfoTask.getStatus()!=AsyncTask.Status.FINISHED){
            loadInfoTask.cancel(true);
            loadInfoTask=null;
        }
        
        if(uploadHeadTask!=null && uploadHeadTask.getStatus()!=AsyncTask.Status.FINISHED){
            uploadHeadTask.cancel(true);
            uploadHeadTask=null;
        }
    }

    @Override
    protected void onPause() {
        // Stats tracking is paired: onPause reports before super, and onResume reports before
        // super.
        StatsTracker.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatsTracker.onResume(this);
        super.onResume();
    }
}
