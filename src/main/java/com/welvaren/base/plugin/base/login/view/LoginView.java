/*
 * Vertical list of login method buttons, each wired to the BaseLoginAdapterImpl singleton. The
 * guest button is kept in a field so showAccountLogin can hide it. context must be an Activity,
 * because three of the buttons cast it.
 */
package com.welvaren.base.plugin.base.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welvaren.base.plugin.base.init.lang.LangUtil;
import com.welvaren.base.plugin.base.login.BaseLoginAdapterImpl;

/**
 * 登录方式选择：遊客、Facebook、Huawei、Twitter
 */
public class LoginView extends LinearLayout {
    private final Button mBtnGuest;

    public LoginView(final Context context) {
        super(context);
        setOrientation(VERTICAL);
        final BaseLoginAdapterImpl adapter = BaseLoginAdapterImpl.getInstance();
        mBtnGuest = addButton("遊客登入", v -> adapter.tempUserLogin(context));
        addButton("Facebook登入", v -> adapter.facebookLogin((Activity) context));
        addButton("Huawei登入", v -> adapter.huaweiLogin((Activity) context));
        addButton("Twitter登入", v -> adapter.twitterLogin());
    }

    /**
     * Labels pass through LangUtil.translate, and buttons appear in the order they are added.
     */
    private Button addButton(String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(LangUtil.translate(text));
        button.setOnClickListener(listener);
        addView(button);
        return button;
    }

    /**
     * 账号用户：隐藏遊客登入
     */
    public void showAccountLogin() {
        // GONE rather than INVISIBLE, so the remaining buttons move up into the freed space.
        mBtnGuest.setVisibility(GONE);
    }
}
