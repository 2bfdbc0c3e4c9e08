/*
 * TextWatcher that caps an EditText with a LengthFilter and writes the current count to a
 * TextView. attach must run before any text event, because it sets counter and max before it
 * registers the watcher.
 */
package com.elmetia.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.elmetia.res.R;

/**
 * Keeps a text box to at most max characters and shows how many it holds, as "12/1000".
 */
public class InputCounter implements TextWatcher {
    private final Context context;
    private TextView counter;
    private int max;

    public InputCounter(Context context) {
        this.context = context;
    }

    public void attach(EditText editText, TextView counter, int max) {
        this.counter = counter;
        this.max = max;
        // setFilters replaces any filters the EditText already had. The cap and the count both use
        // UTF-16 units.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
        editText.addTextChangedListener(this);
        // Called once by hand so the counter shows any text already in the box before the first
        // edit.
        afterTextChanged(editText.getText());
    }

    @Override
    public void afterTextChanged(Editable s) {
        counter.setText(context.getString(R.string.inputCount, s.length(), max));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
