// Stand-in for js-evaluator's JsCallback (com.evgenii.jsevaluator.interfaces), written for this project.
package com.evgenii.jsevaluator.interfaces;

public interface JsCallback {
    void onResult(String value);

    void onError(String errorMessage);
}
