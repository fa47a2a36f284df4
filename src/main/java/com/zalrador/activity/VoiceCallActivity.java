package com.zalrador.activity;

import com.zalrador.base.BaseActivity;

/**
 * 语音通话页面
 */
public class VoiceCallActivity extends BaseActivity {

}
