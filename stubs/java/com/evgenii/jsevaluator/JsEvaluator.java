// Stand-in for js-evaluator's JsEvaluator (com.evgenii.jsevaluator), written for this project: runs
// the script with Rhino (interpreted, no Java access) on a background thread instead of a WebView.
package com.evgenii.jsevaluator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evgenii.jsevaluator.interfaces.JsCallback;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class JsEvaluator {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored here, while js-evaluator builds its WebView from it.
     */
    public JsEvaluator(Context context) {
    }

    public void callFunction(final String jsCode, final JsCallback resultCallback, final String name, final Object... args) {
        new Thread(() -> {
            org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
            try {
                cx.setOptimizationLevel(-1);
                cx.setLanguageVersion(org.mozilla.javascript.Context.VERSION_ES6);
                // Each call gets a fresh Rhino scope holding only standard objects, so browser
                // globals that a WebView offers, such as window, are absent.
                Scriptable scope = cx.initSafeStandardObjects();
                cx.evaluateString(scope, jsCode, "jsCode", 1, null);
                Object fn = scope.get(name, scope);
                if (!(fn instanceof Function)) {
                    postError(resultCallback, name + " is not a function");
                    return;
                }
                Object[] jsArgs = new Object[args == null ? 0 : args.length];
                for (int i = 0; i < jsArgs.length; i++) {
                    jsArgs[i] = org.mozilla.javascript.Context.javaToJS(args[i], scope);
                }
                Object result = ((Function) fn).call(cx, scope, scope, jsArgs);
                final String value = (result == null || result instanceof Undefined)
                        ? null : org.mozilla.javascript.Context.toString(result);
                mainHandler.post(() -> resultCallback.onResult(value));
            } catch (RuntimeException e) {
                postError(resultCallback, e.getMessage());
            } finally {
                org.mozilla.javascript.Context.exit();
            }
        }).start();
    }

    private void postError(final JsCallback callback, final String message) {
        mainHandler.post(() -> callback.onError(message));
    }
}
