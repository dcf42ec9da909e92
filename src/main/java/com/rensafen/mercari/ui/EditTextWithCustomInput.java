/*
 * Edit text that reports a delete pressed while it is empty, through an optional
 * OnEmptyDeleteListener. Its input connection wraps the framework's own connection and watches for
 * DEL key-down events. Single-character backward deletes from the keyboard are turned into DEL key
 * events so they reach the same check. The listener runs before the event is passed on, and the
 * event is still delivered.
 */
package com.rensafen.mercari.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class EditTextWithCustomInput extends AppCompatEditText {

  public EditTextWithCustomInput(Context context) {
    super(context);
  }

  public EditTextWithCustomInput(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public EditTextWithCustomInput(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    // Each connection this view gives to the keyboard is wrapped, so every key event and delete
    // passes through the checks below.
    return new DeleteAwareInputConnection(super.onCreateInputConnection(outAttrs), true, this);
  }

  public interface OnEmptyDeleteListener {
    void onEmptyDelete(EditTextWithCustomInput editText);
  }

  public void setOnEmptyDeleteListener(OnEmptyDeleteListener listener) {
    emptyDeleteListener = listener;
  }

  private OnEmptyDeleteListener emptyDeleteListener;

  private class DeleteAwareInputConnection extends InputConnectionWrapper {

    private final EditTextWithCustomInput editText;

    DeleteAwareInputConnection(InputConnection target,
        boolean mutable,
        EditTextWithCustomInput editText) {
      super(target, mutable);
      this.editText = editText;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
      if (event.getAction() == KeyEvent.ACTION_DOWN &&
          event.getKeyCode() == KeyEvent.KEYCODE_DEL) {

        // Length is checked before the key reaches the text, so only a delete on an already empty
        // field is reported; deleting the last character of "a" sees length 1.
        if (editText.emptyDeleteListener != null && editText.length() == 0) {
          editText.emptyDeleteListener.onEmptyDelete(editText);
        }
      }
      return super.sendKeyEvent(event);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
      // a single-character backward delete is sent as DEL key down and up events
      if (beforeLength == 1 && afterLength == 0) {
        // Returns true only if both synthetic events are accepted. Deletes of any other size go
        // unchanged to the wrapped connection and are not reported.
        return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
            && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
      }
      return super.deleteSurroundingText(beforeLength, afterLength);
    }
  }

}
