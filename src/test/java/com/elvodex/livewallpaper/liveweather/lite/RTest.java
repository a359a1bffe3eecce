/*
 * Reads each constant of six R inner classes by reflection and looks up its name and type in the
 * built resources of the lite package. Any mismatch fails the test with type/name as the message.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tracked R.java is what the code compiles against: the built resources must give its ids. */
@RunWith(RobolectricTestRunner.class)
public class RTest {
	@Test
	public void builtResourcesHaveTheIdsOfRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Class<?>[] types = { R.array.class, R.drawable.class, R.id.class, R.layout.class, R.string.class, R.xml.class };
		for (Class<?> type : types) {
			for (Field f : type.getFields()) {
				// getIdentifier returns 0 for a name the resources lack, so a resource that was
				// removed also fails.
				assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null),
						res.getIdentifier(f.getName(), type.getSimpleName(), "com.elvodex.livewallpaper.liveweather.lite"));
			}
		}
	}
}
