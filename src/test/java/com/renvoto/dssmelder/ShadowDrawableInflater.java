package com.renvoto.dssmelder;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Part of the host: framework drawables named by class (such as a ProgressBar's spinner) are
 * loaded through Robolectric's sandbox. The framework looks them up through the system class
 * loader, which here sees android-all outside the sandbox and hands out a class of another loader.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {

    @Implementation
    protected Drawable inflateFromClass(String className) throws ReflectiveOperationException {
        // Loading through DrawableInflater's own class loader keeps the class inside the sandbox,
        // so the object made is a Drawable of the same loader the framework uses.
        return Class.forName(className, true, DrawableInflater.class.getClassLoader()).asSubclass(Drawable.class).getConstructor().newInstance();
    }
}
