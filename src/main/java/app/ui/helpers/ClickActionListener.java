/*
 * Runs one of ten click actions, chosen by the kind number given at construction, on a single
 * target object that is cast to whatever type that action needs. Kinds 1 to 9 each expect a
 * specific target type, and every other kind falls through to the update-view action. A target of
 * the wrong type fails with a ClassCastException only when the click happens, not at construction.
 * The actions include toggling password masking, restarting launcher setup, requesting device
 * ownership through a shell command, erasing the last digit of an entered code, dismissing confirm
 * dialogs, toggling Bluetooth and reporting an update click.
 */
package app.ui.helpers;

import textinput.ScreenPresenter;
import textinput.PasswordFieldController;


import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevex.launcher.ui.LauncherActivity;
import com.eldevex.launcher.ui.LauncherInitCallback;
import com.eldevex.launcher.ui.dialog.CodeInputView;
import com.eldevex.launcher.ui.dialog.DeleteApplicationConfirmView;
import com.eldevex.launcher.ui.dialog.DeleteTerminalIdConfirmView;
import com.eldevex.launcher.ui.dialog.StartDefaultApplicationCodeInputView;
import com.eldevex.launcher.ui.main.MainView;
import com.eldevex.launcher.ui.update.UpdateApplicationView;

import java.io.BufferedReader;
import java.io.InputStreamReader;





/** Click listener whose action is chosen by kind and applied to the target. */
public final class ClickActionListener implements View.OnClickListener {
    /**
     * Fixed per listener; it picks the onClick branch, and values outside 1 to 9, including 0,
     * reach the default branch.
     */
    public final int kind;
    /**
     * The runtime type must match what the chosen kind casts to.
     */
    public final Object target;

    public ClickActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 1:
                ((ScreenPresenter) target).handleClick();
                return;
            case 2:
                PasswordFieldController passwordFieldController = (PasswordFieldController) target;
                TextView textView = passwordFieldController.textView;
                // A controller without a text view ignores the click, and onVisibilityToggled is
                // not called either.
                if (textView != null) {
                    // The cursor position is saved before the transformation method is swapped and
                    // written back afterwards, so toggling does not move the cursor.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView currentTextView = passwordFieldController.textView;
                    // Masked text becomes visible by removing the transformation; anything else,
                    // including no transformation, becomes masked.
                    if (currentTextView != null && (currentTextView.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordFieldController.textView.setTransformationMethod(null);
                    } else {
                        passwordFieldController.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // getSelectionEnd returns -1 when the view has no selection, and only a
                    // non-negative position is restored.
                    if (selectionEnd >= 0) {
                        passwordFieldController.textView.setSelection(selectionEnd);
                    }
                    passwordFieldController.onVisibilityToggled();
                    return;
                }
                return;
            case 3:
                LauncherActivity launcherActivity = (LauncherActivity) target;
                Intrinsics.checkNotNullParameter(launcherActivity, "this$0");
                // The state is set to the progress state and the view is redrawn before setup
                // starts, so the progress screen is up while setup runs.
                launcherActivity.screenState.update(LauncherActivity.State.INIT_APP_CONFIG_PROGRESS);
                launcherActivity.refreshView();
                new LauncherInitCallback(launcherActivity).launch();
                return;
            case 4:
                Context context = (Context) target;
                Intrinsics.checkNotNullParameter(context, "$context");
                // Makes the launcher the device owner through dpm and shows what the command printed.
                try {
                    String[] commands = new String[1];
                    commands[0] = "dpm set-device-owner --user 0 com.eldevex.launcher/.receiver.AdminReceiver";
                    // Splitting on single spaces turns the command into an argument array, which
                    // works because no argument contains a space.
                    Process process = Runtime.getRuntime().exec(commands[0].split(" "));
                    BufferedReader outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    StringBuilder sb = new StringBuilder();
                    String readLine;
                    // Standard output is read to its end first and standard error after it, and
                    // all lines are joined with no separator between them.
                    do {
                        readLine = outputReader.readLine();
                        if (readLine != null) {
                            sb.append(readLine);
                        }
                    } while (readLine != null);
                    do {
                        readLine = errorReader.readLine();
                        if (readLine != null) {
                            sb.append(readLine);
                        }
                    } while (readLine != null);
                    outputReader.close();
                    errorReader.close();
                    // The exit code is not checked, so success or failure is shown only through
                    // whatever text the command printed.
                    process.waitFor();
                    String output = sb.toString();
                    Intrinsics.checkNotNullExpressionValue(output, "toString(...)");
                    // If neither stream printed anything, no toast is shown.
                    if (!StringsKt.isBlank(output)) {
                        Toast.makeText(context, output, Toast.LENGTH_LONG).show();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "B\u0142\u0105d", Toast.LENGTH_LONG).show();
                    return;
                }
            case 5:
                CodeInputView codeInputView = (CodeInputView) target;
                // Backspace on the entered code: for example "123" becomes "12", is stored and
                // displayed, while an empty code is left alone.
                if (codeInputView.code.length() != 0) {
                    String code = codeInputView.code;
                    codeInputView.showCode(codeInputView.code = code.substring(0, code.length() - 1));
                    return;
                }
                return;
            case 6:
                ((DeleteApplicationConfirmView) target).callback.onDismiss();
                return;
            case 7:
                ((DeleteTerminalIdConfirmView) target).callback.onDismiss();
                return;
            case 8:
                StartDefaultApplicationCodeInputView startDefaultApplicationCodeInputView = (StartDefaultApplicationCodeInputView) target;
                // The same backspace as kind 5, applied to the default-application code view.
                if (startDefaultApplicationCodeInputView.code.length() != 0) {
                    String defaultCode = startDefaultApplicationCodeInputView.code;
                    startDefaultApplicationCodeInputView.updateDisplay(startDefaultApplicationCodeInputView.code = defaultCode.substring(0, defaultCode.length() - 1));
                    return;
                }
                return;
            case 9:
                MainView mainView = (MainView) target;
                Intrinsics.checkNotNullParameter(mainView, "this$0");
                BluetoothAdapter bluetoothAdapter = mainView.bluetoothAdapter;
                // Without an adapter the toggle is skipped, but the icon is still refreshed.
                if (bluetoothAdapter != null) {
                    if (bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.disable();
                    } else {
                        bluetoothAdapter.enable();
                    }
                }
                mainView.updateBluetoothIcon();
                return;
            default:
                UpdateApplicationView updateApplicationView = (UpdateApplicationView) target;
                Intrinsics.checkNotNullParameter(updateApplicationView, "this$0");
                UpdateApplicationView.Callback callback = updateApplicationView.callback;
                // With no callback set the click is ignored; otherwise the view's appType tells
                // the receiver which application to update.
                if (callback != null) {
                    callback.onUpdateClicked(updateApplicationView.appType);
                    return;
                }
                return;
        }
    }
}
