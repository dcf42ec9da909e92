/*
 * Lets the user type a custom number of points to apply, clamping the value while typing to the
 * smaller of the available points and the subtotal and reformatting it in place. The enter button
 * validates the digits again and returns the amount as "consume_point" with RESULT_OK; a failed
 * check shows a toast instead. newIntent writes the extras that loadIntentValues reads. onCreate
 * binds the views first because every later step uses them.
 */
package com.rensafen.mercari.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.helper.PriceFormatter;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.util.InputValidator;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

public class PointConsumePartialActivity extends BaseActivity implements View.OnClickListener {

  PriceFormatter pointHelper;

  TextView purchasePriceView;
  TextView allPointView;
  EditText consumePointEdit;

  Button enterButton;

  int totalPoint;
  int subTotalPrice;
  int fee;

  /**
   * The amount in the input, kept current by the text watcher and overwritten again by
   * validateInput before it is returned.
   */
  int consumePoint;

  /**
   * Holds the message from the last failed validateInput call, which onClick shows as a toast.
   */
  String errorMessage = "";

  public static Intent newIntent(Context context, int valueOfPurchasePrice, int totalPoint, int fee) {
    Intent intent = new Intent(context, PointConsumePartialActivity.class);
    intent.putExtra("sub_total_price", valueOfPurchasePrice);
    intent.putExtra("total_point", totalPoint);
    intent.putExtra("fee", fee);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_point_consume_partial);
    pointHelper = PriceFormatter.create();
    bindViews();
    bindEnterButton();
    addPointInputWatcher();
    loadIntentValues();
    // Taking focus here lets onWindowFocusChanged find the field as the current focus and open the
    // keyboard.
    consumePointEdit.requestFocus();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus && consumePointEdit == getCurrentFocus()) {
      // Show the soft keyboard shortly after the input field regains window focus
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          imm.showSoftInput(consumePointEdit, 0);
        }
      }, 10);
    }
  }

  private void addPointInputWatcher() {
    consumePointEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // noop
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Non-digit characters are stripped, so formatted text parses back to a number, e.g.
        // "1,234" becomes "1234".
        String consume = consumePointEdit.getText().toString().replaceAll("[^0-9]", "");
        if (Strings.isBlank(consume)) {
          consumePoint = 0;
        } else {
          try {
            // A digit string too long for an int throws, and the early return leaves both the text
            // and consumePoint unchanged.
            consumePoint = Integer.parseInt(consume);
          } catch (NumberFormatException e) {
            return;
          }
        }

        // Clamps to available points and then to the subtotal; with 500 points, a subtotal of 300
        // and input 800, the value becomes 500 and then 300.
        if (totalPoint < consumePoint) {
          consumePoint = totalPoint;
        }

        if (subTotalPrice < consumePoint) {
          consumePoint = subTotalPrice;
        }

        // The watcher is removed while the text is rewritten, so setting the text does not call
        // onTextChanged again and recurse.
        consumePointEdit.removeTextChangedListener(this);
        consumePointEdit.setTextKeepState(pointHelper.formatDecimal(consumePoint));
        // Moves the cursor to the end after the text is reformatted.
        Selection.setSelection(consumePointEdit.getText(), consumePointEdit.getText().length());
        consumePointEdit.addTextChangedListener(this);
      }

      @Override
      public void afterTextChanged(Editable s) {
        // noop
      }
    });
  }

  private void loadIntentValues() {
    totalPoint = getIntent().getIntExtra("total_point", 0);
    subTotalPrice = getIntent().getIntExtra("sub_total_price", 0);
    fee = getIntent().getIntExtra("fee", 0);

    if (fee > 0) {
      purchasePriceView.setText(formatPaymentText(R.string.format_payment,
          pointHelper.formatAmount(subTotalPrice),
          pointHelper.formatAmount(fee)));
    } else {
      purchasePriceView.setText(pointHelper.formatAmount(subTotalPrice));
    }
    allPointView.setText(pointHelper.formatSignedAmount(totalPoint));
  }

  private void bindViews() {
    purchasePriceView = (TextView) findViewById(R.id.purchase_price_tv);
    allPointView = (TextView) findViewById(R.id.all_point_tv);
    consumePointEdit = (EditText) findViewById(R.id.consume_point_et);
    enterButton = (Button) findViewById(R.id.enter_button);
  }

  private void bindEnterButton() {
    enterButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.enter_button:
        if (validateInput()) {
          returnConsumePoint();
        } else {
          getThisApplication().showToast(errorMessage);
        }
        break;
    }
  }

  private void returnConsumePoint() {
    Puree.send(LogEvent.newBuilder("buy", "buy_credits_some_continue").setValue(consumePoint).send());
    Intent data = new Intent();
    data.putExtra("consume_point", consumePoint);
    setResult(RESULT_OK, data);
    finish();
  }

  private boolean validateInput() {
    // Uses the same digit stripping as the watcher, so the formatted text is checked as a plain
    // number.
    String consumePointText = consumePointEdit.getText().toString().replaceAll("[^0-9]", "");

    if (!InputValidator.isNotEmpty(consumePointText)) {
      errorMessage = getString(R.string.vdt_consume_point_not_input);
      return false;
    }

    int point;
    try {
      point = Integer.parseInt(consumePointText);
    } catch (NumberFormatException e) {
      errorMessage = getString(R.string.vdt_numeric_characters);
      return false;
    }

    // The available-points check runs before the subtotal check, so an input over both limits
    // reports the points error.
    if (totalPoint < point) {
      errorMessage = getString(R.string.vdt_total_amount_over);
      return false;
    }

    if (subTotalPrice < point) {
      errorMessage = getString(R.string.vdt_item_price_over);
      return false;
    }

    // consumePoint is set only once every check passes.
    consumePoint = point;
    return true;
  }

  private Spanned formatPaymentText(int stringResId, Object... paymentParams) {
    return Strings.fromHtml(getString(stringResId, paymentParams));
  }

}
