/*
 * Shows up to two payment-reprogramming options for a contract installment and carries the user's
 * choice forward. onCreate reads the contract ids from the launching Intent, wires the simulate
 * and reprogram use cases into a view model, binds the views, subscribes to state and then asks
 * for a simulation. observeViewModel routes each state: the blocking list fills the option blocks
 * in showInstallments, whose buttons either open the confirm screen or ask the view model to
 * reprogram directly. A RESULT_OK from any screen started here, or a direct reprogram success for
 * most modalities, is passed up to the caller and this screen finishes.
 */
package br.com.teldelia.mobile.features.simulation.presentation.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import br.com.teldelia.mobile.R;
import br.com.teldelia.mobile.features.confirm.presentation.view.ConfirmReprogramActivity;
import br.com.teldelia.mobile.features.qrcode.presentation.view.QRCodeActivity;

import core.ActivityContext;
import simulationdata.DefaultSimulateDependencyContainer;
import simulationfactory.SimulateReprogramViewModelFactory;
import simulationmodel.BlockingItem;
import simulationmodel.BlockingListResponse;
import simulationservice.SimulationServiceProvider;
import simulationusecase.ReprogramBlockingUseCase;
import simulationusecase.SimulateBlockingUseCase;
import simulationviewmodel.DefaultSimulateReprogramViewModel;
import simulationviewmodel.SimulateReprogramViewModel;

public class SimulateReprogramActivity extends base.BaseActivity {
    /**
     * Views with no numeric suffix belong to simulateLayout2, which shows the first item of the
     * blocking list.
     */
    public Button changeBankButton;

    public TextView descriptionChangeBankData;
    public TextView titleChangeBankData;
    public TextView newDate;
    public TextView newValue;
    public TextView newDataText;
    public TextView description;

    /**
     * Views with the 1 suffix belong to simulateLayout1, which shows the second item of the
     * blocking list.
     */
    public Button changeBankButton1;
    public TextView newDate1;
    public TextView newValue1;
    public TextView descriptionChangeBankData1;
    public TextView titleChangeBankData1;
    public TextView description1;

    public ProgressBar progressBar;
    public ConstraintLayout contentLayout;
    public ConstraintLayout simulateLayout1;
    public ConstraintLayout simulateLayout2;

    public SimulateReprogramViewModel viewModel;

    /**
     * Read from the launching Intent in onCreate. contract and installment go to the view model,
     * and contract, installment, issuance and ciaCode are forwarded to the confirm and QR code
     * screens.
     */
    public String contract;
    public String installment;
    public String issuance;
    public String ciaCode;
    public String date;
    public String value;
    public String modality;
    /**
     * Shown as the description text of each offered option.
     */
    public String numberPolicy;


    /**
     * Maps a two-letter modality code to its Portuguese label, used for the option title and
     * button text. Any other code yields an empty string, so "XX" gives an empty title and a
     * button reading "Reprogramar ".
     */
    public final String getModalityLabel(String modality) {
        switch (modality) {
            case "CC":
                return "Cartão de Crédito";
            case "DC":
                return "Débito em Conta";
            case "FB":
                return "Boleto Bancário";
            case "PX":
                return "QRCode Pix";
            case "DF":
                return "Débito em Folha";
        }
        return "";
    }

    /**
     * Starts the confirmation step, which is used only for the DC and CC modalities. The ids come
     * from this activity's fields, while date, value and modality are the already formatted texts
     * of the chosen option.
     */
    public final void openConfirmScreen(String date, String value, String modality) {
        Intent intent = new Intent(SimulateReprogramActivity.this, ConfirmReprogramActivity.class);

        // Prefixing an empty string makes every id extra a String. A null field becomes the text
        // "null".
        intent.putExtra("contract", "" + contract);
        intent.putExtra("installment", "" + installment);
        intent.putExtra("issuance", "" + issuance);
        intent.putExtra("ciaCode", "" + ciaCode);
        intent.putExtra("date", date);
        intent.putExtra("value", value);
        intent.putExtra("modality", modality);

        // Request code 200 is shared with the QR code screen. onActivityResult ignores it and
        // reacts to the result code alone.
        startActivityForResult(intent, 200);
    }

    /**
     * Reached only after a successful FB or PX reprogram. It sends the same four ids as the
     * confirm screen, but no date, value or modality.
     */
    public final void openQRCodeScreen() {
        Intent intent = new Intent(SimulateReprogramActivity.this, QRCodeActivity.class);

        intent.putExtra("contract", "" + contract);
        intent.putExtra("installment", "" + installment);
        intent.putExtra("issuance", "" + issuance);
        intent.putExtra("ciaCode", "" + ciaCode);

        startActivityForResult(intent, 200);
    }

    public final void observeViewModel() {
        // The state carries both a kind, switched on here, and its payload: a loading flag, the
        // blocking list or the reprogrammed modality. Kinds not listed are ignored.
        viewModel.getState().observe(this, state -> {
            switch (state) {
                case LOADING:
                    showLoading(state.isLoading());
                    break;

                case UPDATE_VALUE:
                    showInstallments(state.getBlockingList());
                    break;

                case REPROGRAM_SUCCESS: {
                    String reprogramModality = state.getModality();
                    // Boleto and Pix continue to the QR code screen; other modalities finish here
                    if (!reprogramModality.equals("FB") && !reprogramModality.equals("PX")) {
                        // An empty result Intent is enough because the caller only checks
                        // RESULT_OK. For example, a DF reprogram closes the screen at once.
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    }
                    openQRCodeScreen();
                    break;
                }

                case ERROR:
                    showErrorMessage(getString(R.string.text_error_change_payment));
                    break;

            }
        });
    }

    /**
     * Looks up the views from activity_simulate. It must run after setContentView and before
     * observeViewModel, because state callbacks write into these views.
     */
    public final void bindViews() {

        progressBar = findViewById(R.id.progress_bar);
        contentLayout = findViewById(R.id.ll_content);
        newDataText = findViewById(R.id.txt_new_data);

        // Simulação 1
        titleChangeBankData1 = findViewById(R.id.txt_title_change_bank_data_1);
        descriptionChangeBankData1 = findViewById(R.id.txt_description_change_bank_data_1);
        newDate1 = findViewById(R.id.new_date_1);
        newValue1 = findViewById(R.id.new_value_1);
        changeBankButton1 = findViewById(R.id.bt_change_bank_data_1);
        description1 = findViewById(R.id.txt_description_1);
        simulateLayout1 = findViewById(R.id.ll_simulate_1);

        // Simulação 2
        titleChangeBankData = findViewById(R.id.txt_title_change_bank_data);
        descriptionChangeBankData = findViewById(R.id.txt_description_change_bank_data);
        newDate = findViewById(R.id.new_date);
        newValue = findViewById(R.id.new_value);
        changeBankButton = findViewById(R.id.bt_change_bank_data);
        description = findViewById(R.id.txt_description);
        simulateLayout2 = findViewById(R.id.ll_simulate_2);

        // Both option blocks and both boleto notes start hidden, so a block appears only when
        // showInstallments fills it with an unblocked item.
        simulateLayout1.setVisibility(View.GONE);
        simulateLayout2.setVisibility(View.GONE);
        description1.setVisibility(View.GONE);
        description.setVisibility(View.GONE);

    }

    /**
     * Pressing Fechar dismisses the dialog and also finishes the activity without setResult, so
     * the caller does not receive RESULT_OK.
     */
    public void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

// constroi o objeto de dialogo
        builder.setMessage(message)
                .setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
// Cria o objeto AlertDialog
        AlertDialog dialog = builder.create();

// Exibe a mensagem na tela
        dialog.show();
    }

    /**
     * Swaps the spinner and the content so that only one of them is visible at a time.
     */
    public final void showLoading(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Item 0 fills the unsuffixed views in simulateLayout2, and item 1 fills the 1-suffixed views
     * in simulateLayout1; any further items are ignored. An item with a non-empty blocking list is
     * not offered, and a null list shows the error dialog.
     */
    public final void showInstallments(BlockingListResponse blockingList) {

        if (blockingList != null) {

            if (blockingList.getItems().size() > 0) {
                BlockingItem item = blockingList.getItems().get(0);

                System.out.println("=> blocking antes = " + item.getBlocking());

                // A blocked first item raises the error dialog only when it is the sole item. When
                // a second item is present, control falls through so that item can still be
                // offered.
                if (!(item.getBlocking().size() == 0)) {
                    if (blockingList.getItems().size() == 1) {
                        System.out.println("=> blocking depois = " + item.getBlocking());
                        showErrorDialog(getString(R.string.text_error_change_payment));
                    }
                    System.out.println("=> blocking size + = " + item.getBlocking());
                } else {

                    final String modality = item.getModality();
                    // Every hyphen in the date becomes a slash, and the value gets a currency
                    // prefix, so a value of 150,00 becomes "R$ 150,00". These same texts are what
                    // the confirm screen receives.
                    final String date = item.getDate().replace("-", "/");
                    final String value = "R$ " + item.getValue();

                    final String type = getModalityLabel(modality);

                    titleChangeBankData.setText(type);
                    descriptionChangeBankData.setText(numberPolicy);
                    newDate.setText(date);
                    newValue.setText(value);

                    changeBankButton.setText("Reprogramar " + type);
                    simulateLayout2.setVisibility(View.VISIBLE);
                    // Only the boleto modality shows its extra description note.
                    if (modality.equals("FB")) {
                        description.setVisibility(View.VISIBLE);
                    }

                    // The listener captures the final locals, so each button keeps its own item's
                    // modality, date and value. DC and CC go through the confirm screen. Any other
                    // code (FB, PX, DF or unknown) calls reprogram at once, and the outcome
                    // returns as a REPROGRAM_SUCCESS or ERROR state.
                    changeBankButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (modality.equals("DC") || modality.equals("CC")) {
                                openConfirmScreen(date, value, modality);
                            } else {
                                viewModel.reprogram(contract, installment, modality);
                            }
                        }
                    });
                }
            }

            // Handled independently of the first item. If this item is blocked, the error dialog
            // appears, and dismissing it closes the screen even when the first item was offered.
            if (blockingList.getItems().size() > 1) {
                BlockingItem item1 = blockingList.getItems().get(1);

                System.out.println("=> blocking antes = " + item1.getBlocking());

                if (!(item1.getBlocking().size() == 0)) {
                    System.out.println("=> blocking depois = " + item1.getBlocking());
                    showErrorDialog(getString(R.string.text_error_change_payment));
                } else {

                    final String modality = item1.getModality();
                    final String date = item1.getDate().replace("-", "/");
                    final String value = "R$ " + item1.getValue();

                    final String type = getModalityLabel(modality);

                    titleChangeBankData1.setText(type);
                    descriptionChangeBankData1.setText(numberPolicy);
                    newDate1.setText(date);
                    newValue1.setText(value);

                    changeBankButton1.setText("Reprogramar " + type);
                    simulateLayout1.setVisibility(View.VISIBLE);
                    if (modality.equals("FB")) {
                        description1.setVisibility(View.VISIBLE);
                    }

                    changeBankButton1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (modality.equals("DC") || modality.equals("CC")) {
                                openConfirmScreen(date, value, modality);
                            } else {
                                viewModel.reprogram(contract, installment, modality);
                            }
                        }
                    });

                }
            }

        } else {
            showErrorDialog(getString(R.string.text_error_change_payment));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulate);
        setActionBarTitle(getResources().getString(R.string.title_action_bar_8));

        contract = getIntent().getStringExtra("contract");
        installment = getIntent().getStringExtra("installment");
        issuance = getIntent().getStringExtra("issuance");
        ciaCode = getIntent().getStringExtra("ciaCode");
        numberPolicy = getIntent().getStringExtra("numberPolicy");
        date = getIntent().getStringExtra("date");
        value = getIntent().getStringExtra("value");
        modality = getIntent().getStringExtra("modality");

        ActivityContext activityContext = new ActivityContext(this);

        DefaultSimulateDependencyContainer dependencyContainer = new DefaultSimulateDependencyContainer(
                SimulationServiceProvider.create(SimulateReprogramActivity.this),
                activityContext);

        SimulateBlockingUseCase simulateUseCase = new SimulateBlockingUseCase(dependencyContainer);
        ReprogramBlockingUseCase reprogramUseCase = new ReprogramBlockingUseCase(dependencyContainer);

        SimulateReprogramViewModelFactory factory = new SimulateReprogramViewModelFactory(
                simulateUseCase,
                reprogramUseCase);
        // ViewModelProvider keeps the view model across configuration changes, so a recreated
        // activity gets the same instance, yet simulate is still called again below.
        viewModel = new ViewModelProvider(this, factory).get(DefaultSimulateReprogramViewModel.class);

        bindViews();
        observeViewModel();
        // Called last so the views are bound and the observer registered before any state arrives.
        // The contract and installment Strings go unchanged from the Intent.
        viewModel.simulate(contract, installment);
    }
}
