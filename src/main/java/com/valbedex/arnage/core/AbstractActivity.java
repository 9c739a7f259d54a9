/*
 * Provides a base activity that records named events into the shared benchmark only when launched
 * with the boolean extra "benchmark" set. onFatalError returns RESULT_CANCELED with a "reason"
 * extra, and onFinish returns RESULT_OK with the benchmark text under "data".
 */
package com.valbedex.arnage.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valbedex.arnage.common.Benchmark;

public abstract class AbstractActivity extends Activity {
    private Benchmark mBenchmark;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().getBooleanExtra("benchmark", false)) {
            initBenchmark();
        }
    }

    protected Bundle getConfig() {
        return getIntent().getExtras();
    }

    protected void initBenchmark() {
        mBenchmark = Benchmark.getInstance();
        mBenchmark.clear();
    }

    protected void fireBenchEvent(String event) {
        // mBenchmark stays null unless onCreate saw the flag, so events are then skipped.
        if(mBenchmark != null) {
            mBenchmark.recEvent(event);
        }
    }

    protected void onFatalError(String reason) {
        fireBenchEvent("onFatalError");

        Intent data = new Intent();
        data.putExtra("reason", reason);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    protected void onFinish() {
        fireBenchEvent("onFinish");

        Intent data = new Intent();
        data.putExtra("data", Benchmark.getInstance().toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
