/*
 * Shows the user's saved payment methods, lets them pick one to hand back to the calling screen,
 * add a credit card, or delete an entry. Every server call goes through ApiClient with this
 * activity as callback, and onSuccess branches on the response status code to refresh the list,
 * return the default method or leave delete mode. The removeMode field is shared by the options
 * menu, the back and home handlers and the API callbacks, and supportInvalidateOptionsMenu re-runs
 * onPrepareOptionsMenu after each change. A loading dialog is shown before each request and
 * dismissed in both onSuccess and onFailure.
 */
package com.rensafen.mercari.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cookpad.puree.Puree;
import com.rensafen.mercari.adapter.PaymentMethodAdapter;
import com.rensafen.mercari.api.ApiCallback;
import com.rensafen.mercari.api.ApiClient;
import com.rensafen.mercari.api.ApiFailure;
import com.rensafen.mercari.api.ApiSuccessResponse;
import com.rensafen.mercari.dialog.LoadingDialogFragment;
import com.rensafen.mercari.lang.constant.RemoveMode;
import com.rensafen.mercari.log.LogEvent;
import com.rensafen.mercari.models.PaymentMethod;
import com.rensafen.mercari.models.creditcard.CreditCard;
import com.rensafen.mercari.payment.PaymentListBase;
import com.rensafen.mercari.payment.PaymentMethodListView;
import com.rensafen.mercari.util.DialogUtil;
import com.rensafen.mercari.util.JsonUtils;
import com.rensafen.mercari.util.Strings;
import com.rensafen.mercari.util.ViewUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

import uk.mercariapp.mercari.R;

public class PaymentMethodActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PaymentMethodAdapter.PaymentMethodSelectListener, ApiCallback {

    /**
     * Created once in onCreate as non-cancelable, so the user cannot close it while a request is
     * running; onSuccess and onFailure both dismiss it.
     */
    private LoadingDialogFragment loadingDialog;

    /**
     * Binds the parsed payment list and switches row selection on or off; it is built with this
     * activity, which also acts as its selection and item-click listener.
     */
    private PaymentMethodListView presenter;

    /**
     * Drives which options-menu item is visible and whether back or home leaves delete mode
     * instead of leaving the screen.
     */
    private RemoveMode removeMode = RemoveMode.REMOVE_MODE_OFF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);
        loadingDialog = LoadingDialogFragment.newInstanceCancelable(false);

        setupViews();

        // The listener setters are reached through a cast to PaymentListBase, and both listeners
        // are in place before the first load starts.
        presenter = new PaymentMethodListView(this);
        ((PaymentListBase) presenter).setSelectionListener(this);
        ((PaymentListBase) presenter).setItemClickListener(this);

        loadPaymentMethods();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.payment_method_action_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem delete = menu.findItem(R.id.payment_delete);
        MenuItem clear = menu.findItem(R.id.payment_clear);

        // Removal is always disabled here, so both menu items end up hidden.
        removeMode = RemoveMode.REMOVE_MODE_DISABLE;

        // ON shows only the clear item, OFF shows only the delete item, and DISABLE hides both.
        switch (removeMode) {
            case REMOVE_MODE_ON:
                clear.setVisible(true);
                delete.setVisible(false);
                break;
            case REMOVE_MODE_OFF:
                clear.setVisible(false);
                delete.setVisible(true);
                break;
            case REMOVE_MODE_DISABLE:
                clear.setVisible(false);
                delete.setVisible(false);
                break;
            default:
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        switch (menuItemId) {
            // Leaving delete mode: row selection is turned back on and the mode goes to OFF, so
            // the next menu preparation shows the delete item again.
            case R.id.payment_clear:
                presenter.enableSelection();
                removeMode = RemoveMode.REMOVE_MODE_OFF;
                break;
            // Entering delete mode: selection is turned off and the mode goes to ON, so the next
            // menu preparation shows the clear item.
            case R.id.payment_delete:
                presenter.disableSelection();
                removeMode = RemoveMode.REMOVE_MODE_ON;
                break;
        }
        // Forces onPrepareOptionsMenu to run again so item visibility follows the new removeMode.
        supportInvalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onHomeSelected() {
        // In any mode other than DISABLE or OFF, such as ON, home only leaves delete mode and the
        // screen stays open.
        if (removeMode != RemoveMode.REMOVE_MODE_DISABLE && removeMode != RemoveMode.REMOVE_MODE_OFF) {
            presenter.enableSelection();
            removeMode = RemoveMode.REMOVE_MODE_OFF;
            supportInvalidateOptionsMenu();
            return;
        }
        super.onHomeSelected();
    }

    @Override
    public void onBackPressed() {
        // Same rule as onHomeSelected: back first leaves delete mode, and only a second press in
        // OFF or DISABLE reaches the superclass.
        if (removeMode != RemoveMode.REMOVE_MODE_DISABLE && removeMode != RemoveMode.REMOVE_MODE_OFF) {
            presenter.enableSelection();
            removeMode = RemoveMode.REMOVE_MODE_OFF;
            supportInvalidateOptionsMenu();
            return;
        }
        super.onBackPressed();
    }

    private void setupViews() {
        findViewById(R.id.add_credit_card).setOnClickListener(this);

        TextView androidPayTv = (TextView) findViewById(R.id.android_pay_tv);
        ViewUtils.setVisible(androidPayTv, false);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 0 is the card-add screen started in openCreditCardAdd; on RESULT_OK its data
            // is passed unchanged to this activity's caller and the screen closes, otherwise
            // nothing changes.
            case 0:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }

    private void openCreditCardAdd() {
        JSONObject object = new JSONObject();
        JsonUtils.putOpt(object, "on", "payment");
        // A tracking event is sent with params {"on":"payment"} before the card-add screen opens.
        Puree.send(LogEvent.newBuilder("buy", "buy_payment_card_add")
                .params(object.toString())
                .send());
        startActivityForResult(CreditActivity.createIntent(this, "from_payment"), 0);
    }

    public void loadPaymentMethods() {
        loadingDialog.showLoading(this);
        // No parameters are sent; the reply is handled in onSuccess under case 72, which binds the
        // list.
        ApiClient.get(72, null, this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.add_credit_card:
                openCreditCardAdd();
                break;
        }
    }

    @Override
    public void onSelected(final String method, final String cardSequenceNo) {
        // The card is deleted only when the yes button is pressed; the no button has a null
        // listener, so it just closes the dialog.
        DialogInterface.OnClickListener clearCard = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                deleteCard(method, cardSequenceNo);
            }
        };

        DialogUtil.showThreeButtonDialog(this, R.string.credit_card_clear_comfirm, R.string.custom_yes, clearCard,
                R.string.custom_no, null);
    }

    /**
     * Sends method and card_sequence_no to the server; the reply lands in onSuccess case 101,
     * which leaves delete mode and rebinds the list.
     */
    protected void deleteCard(String method, String cardSequenceNo) {
        loadingDialog.showLoading(this);
        final JSONObject param = new JSONObject();
        JsonUtils.putOpt(param, "method", method);
        JsonUtils.putOpt(param, "card_sequence_no", cardSequenceNo);
        ApiClient.post(101, param, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
        // selectCard does not show the loading dialog itself, so it is shown here before the
        // request.
        loadingDialog.showLoading(this);
        PaymentMethod paymentMethod = (PaymentMethod) parent.getItemAtPosition(position);
        String cardSequenceNo = paymentMethod.getCardSequenceNo();
        selectCard(paymentMethod.getMethod(), cardSequenceNo);
    }

    public void selectCard(String method, String cardSequenceNo) {
        final JSONObject param = new JSONObject();
        // A blank sequence number is left out of the request, so a row with method "card" and
        // sequence "" sends only {"method":"card"}.
        if (!Strings.isBlank(cardSequenceNo)) {
            JsonUtils.putOpt(param, "card_sequence_no", cardSequenceNo);
        }
        JsonUtils.putOpt(param, "method", method);
        ApiClient.post(100, param, this);
    }

    public void setRemoveModeEnabled(boolean enable) {
        // Enabling only lifts DISABLE to OFF and leaves ON unchanged, while disabling always
        // forces DISABLE, which hides both menu items.
        if (enable && removeMode == RemoveMode.REMOVE_MODE_DISABLE) {
            removeMode = RemoveMode.REMOVE_MODE_OFF;
        } else if (!enable) {
            removeMode = RemoveMode.REMOVE_MODE_DISABLE;
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onSuccess(ApiSuccessResponse response) {
        loadingDialog.dismissLoading(getSupportFragmentManager());

        int apiCode = response.getStatusCode();
        // The data.payments array is read before the switch, so every branch works from the same
        // list the server returned.
        JSONArray paymentArray = response.getBody().
                optJSONObject("data").
                optJSONArray("payments");

        // The parsed list is wrapped and flattened so the observable emits one PaymentMethod per
        // entry, which bindPaymentMethods receives in every branch.
        Observable<PaymentMethod> o = Observable.just((Object) PaymentMethod.parseJson(paymentArray))
                .flatMap((Func1) (Func1<List, Observable>) Observable::from);

        // The cases reuse the numbers passed to ApiClient.get and ApiClient.post in
        // loadPaymentMethods, selectCard and deleteCard.
        switch (apiCode) {
            case 72:
                presenter.bindPaymentMethods(o);
                break;
            case 100:
                Intent data = new Intent();
                // The first entry with is_default true decides the result: a "card" entry adds
                // both the method name and a CreditCard extra, other methods add only the name; if
                // no entry is default, the intent stays empty but RESULT_OK is still returned.
                for (int i = 0, size = paymentArray.length(); i < size; i++) {
                    JSONObject cardObject = paymentArray.optJSONObject(i);
                    if (!JsonUtils.optBoolean(cardObject, "is_default")) {
                        continue;
                    }
                    String method = JsonUtils.optString(cardObject, "method");
                    if ("card".equals(method)) {
                        CreditCard creditCard = CreditCard.jsonToCreditCard(cardObject);
                        data.putExtra("payment_method", "card");
                        data.putExtra("credit_card", creditCard);
                    } else {
                        data.putExtra("payment_method", method);
                    }
                    break;
                }
                setResult(Activity.RESULT_OK, data);
                finish();

                JSONObject object = new JSONObject();
                JsonUtils.putOpt(object, "on", "payment");
                Puree.send(LogEvent.newBuilder("buy", "buy_payment_method_select")
                        .params(object.toString())
                        .send());

                presenter.bindPaymentMethods(o);
                break;
            case 101:
                presenter.enableSelection();
                removeMode = RemoveMode.REMOVE_MODE_OFF;
                supportInvalidateOptionsMenu();

                JSONObject deleteObject = new JSONObject();
                JsonUtils.putOpt(deleteObject, "on", "payment");
                Puree.send(LogEvent.newBuilder("buy", "buy_payment_method_delete")
                        .params(deleteObject.toString())
                        .send());

                presenter.bindPaymentMethods(o);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(final ApiFailure apiFailure) {
        // Any failed request both clears the loading dialog and switches delete mode to DISABLE.
        loadingDialog.dismissLoading(getSupportFragmentManager());
        setRemoveModeEnabled(false);
    }
}
