package app.ui.helpers;

import androidx.annotation.Nullable;

import com.fast.secure.free.facade.util.interceptors.Validator;

/**
 * A validator class for ProxyManagerImpl to create, with the callback it gets (null: the
 * manager's own).
 */
public class ValidatorEntry {
    public final Class<? extends Validator> validatorClass;
    @Nullable
    public final Validator.Callback callback;

    public ValidatorEntry(Class<? extends Validator> validatorClass, @Nullable Validator.Callback callback) {
        this.validatorClass = validatorClass;
        this.callback = callback;
    }
}
