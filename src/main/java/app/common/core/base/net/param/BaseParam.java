package app.common.core.base.net.param;

/**
 * What every request body carries: the app's package and version.
 */
public class BaseParam {
    public String pkg = "";
    public int vc;
}
