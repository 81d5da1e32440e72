/*
 * Presents the terms for a contract installment and, once the user accepts them, opens the
 * reprogramming simulation. onCreate parses the numeric ids, builds the terms view model, binds
 * views, observes state and loads the terms. The loaded state decides whether the checkbox can be
 * ticked, and ticking it enables the confirm button. A RESULT_OK returned by the simulation is
 * passed on to this screen's caller.
 */
package br.com.teldelia.mobile.features.terms.presentation.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import br.com.teldelia.mobile.R;
import br.com.teldelia.mobile.features.simulation.presentation.view.SimulateReprogramActivity;
import br.com.teldelia.mobile.view.custom.ButtonViewCustom;

import core.ActivityContext;
import termsdata.DefaultTermsDependencyContainer;
import termsfactory.TermsViewModelFactory;
import termsservice.TermsServiceProvider;
import termsusecase.LoadTermsUseCase;
import termsviewmodel.DefaultTermsViewModel;
import termsviewmodel.TermsViewModel;

public class TermsActivity extends base.BaseActivity {
    /**
     * These ids are parsed to int in onCreate and turned back into decimal Strings for the
     * simulation screen, which reads them with getStringExtra.
     */
    public int contract;
    public int issuance;
    public int ciaCode;
    public int installment;
    public String numberPolicy;
    public TermsViewModel viewModel;
    public ProgressBar progressBar;
    public ConstraintLayout contentLayout;
    public CheckBox termsCheckBox;
    public ButtonViewCustom confirmButton;

    /**
     * Request code 200 is not checked on return; only the result code matters in onActivityResult.
     */
    public final void openSimulation() {
        Intent intent = new Intent(TermsActivity.this, SimulateReprogramActivity.class);

        intent.putExtra("contract", "" + contract);
        intent.putExtra("installment", "" + installment);
        intent.putExtra("issuance", "" + issuance);
        intent.putExtra("ciaCode", "" + ciaCode);
        intent.putExtra("numberPolicy", "" + numberPolicy);

        startActivityForResult(intent, 200);
    }

    public final void observeViewModel() {
        viewModel.getState().observe(this, state -> {
            // Only the loading, updated-terms and error kinds are handled. The loaded terms enable
            // or disable the checkbox, which in turn gates the confirm button.
            switch (state) {
                case LOADING:
                    showLoading(state.isLoading());
                    break;
                case UPDATE_VALUE:
                    termsCheckBox.setEnabled(state.isTermsEnabled());
                    break;
                case ERROR:
                    showErrorMessage(getString(R.string.text_error_change_payment));
                    break;
            }
        });
    }

    public final void bindViews() {
        progressBar = findViewById(R.id.progress_bar);
        contentLayout = findViewById(R.id.ll_content);
        termsCheckBox = findViewById(R.id.cb_confirm_term);
        confirmButton = findViewById(R.id.bt_confirm_terms);

        // The confirm button's enabled state follows the checkbox, so unticking it disables the
        // button again.
        termsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> confirmButton.setEnabled(termsCheckBox.isChecked()));

        confirmButton.setOnClickListener(v -> openSimulation());
    }

    public final void showLoading(boolean isLoading) {
        if (isLoading) {
            progressBar.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards success from the simulation chain: RESULT_OK closes this screen with RESULT_OK
        // for its own caller. Any other result leaves it open.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        setActionBarTitle(getResources().getString(R.string.title_action_bar_8));

        // Integer.parseInt throws NumberFormatException if an extra is missing or not a decimal
        // integer, so the launching Intent must carry all four ids as numeric Strings.
        contract = Integer.parseInt(getIntent().getStringExtra("contract"));
        issuance = Integer.parseInt(getIntent().getStringExtra("issuance"));
        ciaCode = Integer.parseInt(getIntent().getStringExtra("ciaCode"));
        installment = Integer.parseInt(getIntent().getStringExtra("installment"));
        numberPolicy = getIntent().getStringExtra("numberPolicy");

        ActivityContext activityContext = new ActivityContext(this);

        DefaultTermsDependencyContainer dependencyContainer = new DefaultTermsDependencyContainer(
                TermsServiceProvider.create(this), activityContext);

        LoadTermsUseCase useCase = new LoadTermsUseCase(dependencyContainer);
        TermsViewModelFactory factory = new TermsViewModelFactory(useCase);
        viewModel = new ViewModelProvider(this, factory).get(DefaultTermsViewModel.class);

        bindViews();
        observeViewModel();
        // Runs after binding and observing so the LOADING and UPDATE_VALUE states find the views
        // ready.
        viewModel.loadTerms(contract, installment);
    }
}
