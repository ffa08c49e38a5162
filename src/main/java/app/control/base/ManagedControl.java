package app.control.base;

import android.content.Context;
import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/** A control run by a {@link ControlManager}, keeping the intent it was started with. */
public abstract class ManagedControl extends ControlExtension {

    /**
     * The manager creates this intent and passes it in. It is kept as given for the control's
     * whole life.
     */
    private final Intent mIntent;

    public ManagedControl(Context context, String hostAppPackageName,
            ControlManager controlManager, Intent intent) {
        super(context, hostAppPackageName);
        mIntent = intent;
    }

    /** The intent the control was started with; extras put here survive pause and resume. */
    public Intent getIntent() {
        return mIntent;
    }
}
