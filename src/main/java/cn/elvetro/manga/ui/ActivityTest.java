/*
 * Test screen with three buttons, whose views ButterKnife binds in onCreate. Two buttons open
 * ActivityWebView, one with a fixed URL and one with the text typed into the edit field. The third
 * creates the reading-record file if it is missing and shows its exists, read and write flags in a
 * long toast.
 */
package cn.elvetro.manga.ui;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.support2.FileUtil;
import cn.elvetro.manga.logic.PathConfig;

import java.io.File;

public class ActivityTest extends BukaTranslucentFragmentActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.edit_text)
    EditText editText;

    @OnClick(R.id.btn1)
    void onClickBtn1() {
        String url = "http://dev.example";
        ActivityWebView.start(activityContext, url, "监听网页变化");
    }

    @OnClick(R.id.btn2)
    void onClickBtn2() {
        File f = new File(PathConfig.getReadingRecordFile());
        // The flags are read after the create attempt, so they show the file's state after it.
        FileUtil.createFileIfMissing(f.getAbsolutePath());
        String text = String.format("exists : %b , canRead : %b , canWrite : %b ",
                f.exists(), f.canRead(), f.canWrite());
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @OnClick(R.id.btn3)
    void onClickBtn3() {
        // The text is passed on unchanged, so an empty field gives an empty URL.
        String url = editText.getText().toString();
        ActivityWebView.start(activityContext, url, "监听网页变化");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);
        // Must follow setContentView, because the binding looks up the views in the content just
        // set.
        ButterKnife.bind(this);

        toolbar.setNavigationOnClickListener(new ActivityCloseListener(this));
    }
}
