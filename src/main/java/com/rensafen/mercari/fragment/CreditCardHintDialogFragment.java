/*
 * Shows a full-screen dialog with a transparent window that tells the user where to find a card's
 * security code, choosing a hint image and an HTML hint text from the card type. The card type
 * travels in the fragment arguments under "card", so instances should come from newInstance.
 * onCreateDialog reads the card type back and maps it through the two private lookup methods. Taps
 * on the close button or on the background both reach onClick, which dismisses the dialog.
 */
package com.rensafen.mercari.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensafen.mercari.dialog.BaseDialogFragment;
import com.rensafen.mercari.models.creditcard.CardType;
import com.rensafen.mercari.util.Strings;

import uk.mercariapp.mercari.R;

/**
 * クレジットカードのヒントポップアップ
 */
public class CreditCardHintDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static CreditCardHintDialogFragment newInstance(CardType cardType) {
        Bundle args = new Bundle();
        CreditCardHintDialogFragment fragment = new CreditCardHintDialogFragment();

        // nullの場合はInvalid
        CardType card = (cardType != null) ? cardType : CardType.INVALID;
        // A null card type is replaced by INVALID before it is stored, so the lookup switches get
        // a non-null enum when the fragment is built here; switching on a null enum would throw.
        args.putSerializable("card", card);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ダイアログの元になるビュー
        Dialog dialog = new Dialog(getBaseActivity());
        // Window features must be requested before setContentView below, because Android rejects
        // feature requests once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setCancelable(true);
        dialog.setContentView(R.layout.creditcard_hint_dialog);

        // 閉じるボタンのクリックイベント
        // 外側タップで閉じる
        dialog.findViewById(R.id.close).setOnClickListener(this);
        // Listening on the background view lets a tap outside the hint content close the dialog.
        // The back key also closes it, because setCancelable is true.
        dialog.findViewById(R.id.background).setOnClickListener(this);

        // Get data from argument.
        CardType card = (CardType) getArguments().getSerializable("card");

        // Set Hint Image.
        ImageView creditcardHintImage = (ImageView) dialog.findViewById(R.id.creditcard_hint_image);
        creditcardHintImage.setImageDrawable(ContextCompat.getDrawable(getBaseActivity(), getHintImageResId(card)));

        // Set Hint Message.
        TextView creditcardHintMessage = (TextView) dialog.findViewById(R.id.creditcard_hint_message);
        // The string resource is parsed as HTML, so markup inside it is rendered as formatting
        // rather than shown as text.
        creditcardHintMessage.setText(Strings.fromHtml(getString(getHintTextResId(card))));

        // 背景を透明にするための処理
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A transparent window background plus MATCH_PARENT size lets the layout's own views
        // define what is visible across the whole screen, instead of the default dialog frame.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Both ids dismiss the dialog; a click from any other view is ignored.
        switch (v.getId()) {
            case R.id.background:
            case R.id.close:
                dismiss();
                break;
        }
    }

    private
    @DrawableRes
    int getHintImageResId(CardType card) {
        int imageResId;
        // VISA, MASTERCARD and DISCOVER share one image. JCB and DINERSCLUB, which get the
        // three-digit text below, are not listed here, so they fall to the default combined image
        // along with INVALID and UNKNOWN.
        switch (card) {
            case VISA:
            case MASTERCARD:
            case DISCOVER:
                imageResId = R.drawable.hint_visa;
                break;
            case AMEX:
                imageResId = R.drawable.hint_amex;
                break;
            case INVALID:
            case UNKNOWN:
            default:
                imageResId = R.drawable.hint_amex_visa;
                break;
        }
        return imageResId;
    }

    private int getHintTextResId(CardType card) {
        int hintTextResId;
        // Five card types map to the three-digit hint and AMEX maps to the four-digit one. INVALID
        // and UNKNOWN, including the INVALID that newInstance substitutes for null, get the
        // generic text.
        switch (card) {
            case VISA:
            case MASTERCARD:
            case DISCOVER:
            case JCB:
            case DINERSCLUB:
                hintTextResId = R.string.CreditCardHintDialogFragment_3digit_hint;
                break;
            case AMEX:
                hintTextResId = R.string.CreditCardHintDialogFragment_4digit_hint;
                break;
            case INVALID:
            case UNKNOWN:
                hintTextResId = R.string.CreditCardHintDialogFragment_other_hint;
                break;
            default:
                hintTextResId = R.drawable.hint_amex_visa;
                break;
        }

        return hintTextResId;
    }
}
