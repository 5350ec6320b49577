package com.evvebex.sunflower;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource that the packaged resources hold must have the value that R.java gives it. */
@RunWith(RobolectricTestRunner.class)
public class RConsistencyTest {

    @Test
    public void packagedResourcesKeepRValues() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> wrong = new ArrayList<String>();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field f : type.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class
                        || type.getSimpleName().equals("styleable")) {
                    continue;
                }
                int packaged = res.getIdentifier(f.getName(), type.getSimpleName(), "com.evvebex.sunflower");
                if (packaged == 0) {
                    continue;
                }
                checked++;
                if (packaged != f.getInt(null)) {
                    wrong.add(type.getSimpleName() + "." + f.getName());
                }
            }
        }
        assertEquals("R values differ from the packaged ones", new ArrayList<String>(), wrong);
        System.out.println("R consistency: " + checked + " resources checked");
    }
}
