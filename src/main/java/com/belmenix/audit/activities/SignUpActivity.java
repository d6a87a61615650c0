/*
 * Runs sign-up as three fragments in one container. SignupPersonalFragment comes first, then
 * CompanyInfoFragment pushed on the back stack, then SignupFacilityFragment once the server has
 * created the account. Each step calls back into this activity through a callback set by wire,
 * which runs every time a fragment attaches. signUp reads both earlier steps by tag to build the
 * RemoteUser for SignUpTask, and its completion clears the back stack before showing the facility
 * step. The facility step's completion starts the main screen in a new task.
 */
package com.belmenix.audit.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belmenix.audit.R;
import com.belmenix.audit.models.remote.RemoteUser;

import app.audit.tasks.SignUpTask;
import app.core.listeners.BaseToolbarActivity;
import app.core.listeners.SignUpCallback;
import app.signup.CompanyInfoFragment;
import app.signup.SignupFacilityFragment;
import app.signup.SignupPersonalFragment;

import kotlin.Unit;

/**
 * Creates an account in three steps: e-mail and password, then the company (country, phone, server),
 * which signs up on the server, then the first facility; ends on the main screen.
 */
public class SignUpActivity extends BaseToolbarActivity {

    private static final String TAG_PERSONAL = "signup_personal";
    private static final String TAG_COMPANY = "signup_company";
    private static final String TAG_FACILITY = "signup_facility";

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_up;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the steps lose their callbacks when they are recreated: give them back as they attach
        getSupportFragmentManager().addFragmentOnAttachListener((fragmentManager, fragment) -> wire(fragment));
        // super.onCreate restores saved fragments and attaches them, which is why the attach
        // listener is added before this call.
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_activity_sign_up);

        // On recreation the restored fragments are already present and only need their callbacks
        // back.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SignupPersonalFragment(), TAG_PERSONAL)
                    .commit();
        }
    }

    /** Called by SignUpTask once the server has created the account and the session holds the new user. */
    public static void onSignUpCompleted(SignUpActivity activity, RemoteUser user) {
        activity.onSignUpCompleted(user);
    }

    private void onSignUpCompleted(RemoteUser user) {
        if (isFinishing()) {
            return;
        }
        // the account exists now: the earlier steps can't be gone back to
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the company step is gone
        // and back no longer returns to it.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(R.id.container, new SignupFacilityFragment(), TAG_FACILITY)
                .commit();
    }

    private void wire(Fragment fragment) {
        // The callbacks are Kotlin function types returning Unit, hence Unit.INSTANCE at the end
        // of each lambda.
        if (fragment instanceof SignupPersonalFragment) {
            ((SignupPersonalFragment) fragment).setOnContinue(() -> {
                showCompanyStep();
                return Unit.INSTANCE;
            });
        } else if (fragment instanceof CompanyInfoFragment) {
            ((CompanyInfoFragment) fragment).setOnSubmit(() -> {
                signUp();
                return Unit.INSTANCE;
            });
        } else if (fragment instanceof SignupFacilityFragment) {
            ((SignupFacilityFragment) fragment).setOnCompleted(() -> {
                showMainScreen();
                return Unit.INSTANCE;
            });
        }
    }

    private void showCompanyStep() {
        // Because the transaction is added to the back stack, back from the company step returns
        // to the personal step.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new CompanyInfoFragment(), TAG_COMPANY)
                .addToBackStack(TAG_COMPANY)
                .commit();
    }

    private void signUp() {
        // findFragmentByTag also searches the back stack, which is where the personal step sits
        // once the company step has replaced it.
        SignupPersonalFragment personal =
                (SignupPersonalFragment) getSupportFragmentManager().findFragmentByTag(TAG_PERSONAL);
        CompanyInfoFragment company =
                (CompanyInfoFragment) getSupportFragmentManager().findFragmentByTag(TAG_COMPANY);
        // If either step is missing there is nothing to send, and the call returns without
        // feedback.
        if (personal == null || company == null) {
            return;
        }

        RemoteUser user = new RemoteUser(personal.getEmail(), personal.getPassword());
        user.setCompanyName(company.getCompanyName());
        user.setCountry(company.getCountryCode());
        String phone = company.getPhoneNumber();
        // A blank or whitespace-only phone number is left unset.
        if (phone != null && !phone.trim().isEmpty()) {
            user.setPhone(phone);
        }

        new SignUpTask(this, new SignUpCallback(this)).execute(user);
    }

    private void showMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK removes the sign-up screens from the task, so back
        // from the main screen does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
