/*
 * Runs the global JavaScript function parse on a url through JsEvaluator and passes either its
 * text result or an error message to the caller's callback. init must be called first to keep the
 * application context and create the evaluator; without it, parse reports an error. Each call
 * reads encrypt_root.js from the app's files folder again.
 */
package com.dalrorix.tvhd.jsparse;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evgenii.jsevaluator.JsEvaluator;
import com.evgenii.jsevaluator.interfaces.JsCallback;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 用 files/encrypt_root.js 的全局函数 parse(url) 解析 kdsvod 地址，
 * 结果为 "url#名称" 组成的 JSON 数组文本
 */
public class Parser {
    private static final String JS_FILE = "encrypt_root.js";
    private static final String JS_FUNCTION = "parse";

    private static Context mContext;
    private static JsEvaluator mJsEvaluator;

    public static void init(Context context) {
        // The application context is kept so the static field does not hold on to an activity.
        mContext = context.getApplicationContext();
        mJsEvaluator = new JsEvaluator(mContext);
    }

    public static void parse(String url, final JsCallback callback) {
        // Errors found before evaluation are posted to the main thread, so the callback never runs
        // inside parse itself.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (mContext == null) {
            mainHandler.post(() -> callback.onError("解析器未初始化"));
            return;
        }
        File jsFile = new File(mContext.getFilesDir(), JS_FILE);
        final String jsCode;
        try {
            // A missing or unreadable file gives an error message naming the file's path.
            jsCode = new String(Files.readAllBytes(jsFile.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            mainHandler.post(() -> callback.onError("解析文件读取失败：" + jsFile.getPath()));
            return;
        }
        // Evaluates the whole file, then calls parse with url as its only argument.
        mJsEvaluator.callFunction(jsCode, new JsCallback() {
            @Override
            public void onResult(String value) {
                // A null or empty result becomes an error, so this wrapper passes only non-empty
                // text to onResult.
                if (value == null || value.isEmpty()) {
                    callback.onError("解析结果为空");
                } else {
                    callback.onResult(value);
                }
            }

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }
        }, JS_FUNCTION, url);
    }
}
