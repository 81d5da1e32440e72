/*
 * Shows a confirmation screen for moving one installment to a new date and value, alongside the
 * current payment method's details, and sends the reprogramming request if the user accepts.
 * onCreate reads the intent extras and wires one repository into a billing use case and a
 * reprogram use case behind a ViewModel. It then starts observing the ViewModel's state and only
 * after that asks for billing data. State changes drive the screen: LOADING swaps the spinner and
 * the content, BILLING_DATA fills the text views, REPROGRAM_SUCCESS closes with RESULT_OK and
 * ERROR shows a message. The No button, the success state and a RESULT_OK from a child screen all
 * end the activity with RESULT_OK and an empty intent.
 */
package br.com.teldelia.mobile.features.confirm.presentation.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import br.com.teldelia.mobile.R;

import base.BaseActivity;

import core.ActivityContext;

import confirmservice.ConfirmServiceFactory;

import confirmrepository.ReprogramRepository;

import confirmmodel.BillingData;

import confirmusecase.BillingUseCase;
import confirmusecase.ReprogramUseCase;

import confirmfactory.ConfirmReprogramViewModelFactory;

import confirmviewmodel.ConfirmReprogramViewModel;
import confirmviewmodel.ConfirmReprogramViewModelImpl;

public class ConfirmReprogramActivity extends BaseActivity {

    private ConfirmReprogramViewModel viewModel;

    private Button btnYes, btnNo;
    private ProgressBar progressBar;
    private ConstraintLayout contentLayout;

    private TextView newDataText, currentPaymentText, detailFirstText, detailSecondText, detailThirdText, detailFourthText, detailFifthText;

    /**
     * Intent extras kept for the whole screen: contract feeds both ViewModel calls, date and value
     * build the headline, and modality picks the detail layout and is sent with the confirmation.
     */
    private String contract, installment, issuance, ciaCode, date, value, modality;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reprogram_confirm);
        setActionBarTitle(getResources().getString(R.string.title_action_bar_8));

        contract = getIntent().getStringExtra("contract");
        installment = getIntent().getStringExtra("installment");
        issuance = getIntent().getStringExtra("issuance");
        ciaCode = getIntent().getStringExtra("ciaCode");
        date = getIntent().getStringExtra("date");
        value = getIntent().getStringExtra("value");
        modality = getIntent().getStringExtra("modality");

        // Repository, UseCase and ViewModel
        ActivityContext activityContext = new ActivityContext(this);
        ReprogramRepository baseRepository = new ReprogramRepository(ConfirmServiceFactory.create(ConfirmReprogramActivity.this), activityContext);

        ReprogramUseCase reprogramUseCase = new ReprogramUseCase(baseRepository);
        BillingUseCase billingUseCase = new BillingUseCase(baseRepository);

        ViewModelProvider.Factory mFactory = new ConfirmReprogramViewModelFactory(reprogramUseCase, billingUseCase);
        // ViewModelProvider returns the ViewModel already held for this activity's scope and uses
        // the factory only when none exists yet, so the use cases built above reach the ViewModel
        // only on first creation.
        viewModel = new ViewModelProvider(this, mFactory).get(ConfirmReprogramViewModelImpl.class);

        bindViews();
        // Observation is set up before the load request, so the states that request produces are
        // rendered as they arrive.
        observeState();
        viewModel.loadBillingData(contract);
    }

    private void bindViews() {
        progressBar = findViewById(R.id.progress_bar);
        contentLayout = findViewById(R.id.ll_content);
        newDataText = findViewById(R.id.txt_new_data);
        currentPaymentText = findViewById(R.id.txt_current_payment);
        detailFirstText = findViewById(R.id.txt_a);
        detailSecondText = findViewById(R.id.txt_b);
        detailThirdText = findViewById(R.id.txt_c);
        detailFourthText = findViewById(R.id.txt_d);
        detailFifthText = findViewById(R.id.txt_e);

        btnYes = findViewById(R.id.bt_yes);
        btnNo = findViewById(R.id.bt_no);

        // Declining returns RESULT_OK with an empty intent, the same result that the success state
        // and onActivityResult send, so the caller receives no data telling these cases apart.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting sends only contract, installment and modality; the outcome comes back
                // later through the REPROGRAM_SUCCESS or ERROR state rather than from this call.
                viewModel.confirmReprogram(contract, installment, modality);
            }
        });
    }

    private void observeState() {
        // Each state is an enum constant that also carries its payload, so the switch picks the
        // case and then reads isLoading or getBillingData from the same value; states not listed
        // here are ignored.
        viewModel.getState().observe(this, state -> {

            switch (state) {
                case LOADING:
                    showLoading(state.isLoading());
                    break;

                case REPROGRAM_SUCCESS:
                    Intent resultIntent = new Intent();
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                    break;

                case BILLING_DATA:
                    showBillingData(state.getBillingData());
                    break;

                case ERROR:
                    showErrorMessage(getString(R.string.text_error_change_payment));
                    break;
            }
        });
    }

    private void showBillingData(BillingData billingData) {

        // The headline is built from the date and value extras, not from billingData; the value is
        // wrapped in bold font markup that Html.fromHtml turns into styled spans, so a value of R$
        // 50,00 appears bold and colored after the plain sentence.
        String data = "Esta parcela será reprogramada para o dia " + date + ", com o valor " + "<b><font color=\"#0BB49D\">" + value + "</font></b>";

        Spanned result = Html.fromHtml(data);
        newDataText.setText(result);

        // "CC" fills five card rows and masks the card number down to its last digits; "DC" fills
        // three account rows and sets the last two to empty text so they show nothing; any other
        // modality leaves every detail row as it was.
        switch (modality) {

            case "CC":
                currentPaymentText.setText("Cartão de Crédito".toUpperCase());
                detailFirstText.setText("CPF: " + billingData.getCpf());
                detailSecondText.setText("NOME: " + billingData.getName());
                detailThirdText.setText("BANDEIRA: " + billingData.getCardBrand());
                detailFourthText.setText("NÚMERO: xxxx-xxxx-xxxx-" + billingData.getCardLastDigits());
                detailFifthText.setText("VALIDADE: " + billingData.getExpirationMonth() + "/" + billingData.getExpirationYear());

                break;
            case "DC":
                currentPaymentText.setText("Débito em Conta".toUpperCase());
                detailFirstText.setText(billingData.getBank());
                detailSecondText.setText("CONTA: " + billingData.getAccountNumber() + "-" + billingData.getAccountDigit());
                detailThirdText.setText("CPF: " + billingData.getCpf());
                detailFourthText.setText("");
                detailFifthText.setText("");

                break;
        }
    }

    /**
     * True hides the content and shows the spinner, and false does the reverse, so exactly one of
     * the two is visible at a time.
     */
    private void showLoading(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any child screen that finishes with RESULT_OK makes this screen finish with RESULT_OK as
     * well, passing the outcome back up; other result codes leave it open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Intent resultIntent = new Intent();
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }
}
