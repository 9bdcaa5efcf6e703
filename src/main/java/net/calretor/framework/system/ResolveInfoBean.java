/*
 * Extends ResolveInfo with a public icon Drawable field, initially null.
 */
package net.calretor.framework.system;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class ResolveInfoBean extends ResolveInfo
{
    public Drawable icon = null;

    public ResolveInfoBean()
    {
        super();
    }
}
