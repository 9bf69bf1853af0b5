/*
 * Checks TypeActivity's type list and its two uses, chosen by the "taget" extra. The first start
 * fetches 8 types. The second start must show them at once from the LitePal store, with no wait
 * and its progress bar already gone. With taget 1 a click finishes with result 20 and the MyType.
 * With taget 2 a click starts TestActivity with that type.
 */
package net.welvetix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import net.welvetix.app.bean.MyType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TypeActivityTest {

	/** Job 5: types are fetched once and kept; taget 1 returns the choice with result 20, taget 2 opens its ranks. */
	@Test
	public void typesAreKeptAndAChoiceIsReturnedOrOpened() {
		TypeActivity first = start(1);
		ScreenDriver.until(() -> first.listType.getCount() == 8);
		// Position 3 is the "服饰·美容" type.
		first.listType.performItemClick(null, 3, 3);
		assertEquals(20, shadowOf(first).getResultCode());
		assertEquals("服饰·美容", ((MyType) shadowOf(first).getResultIntent().getSerializableExtra("type")).getTypeName());
		assertTrue(first.isFinishing());

		TypeActivity second = start(2);
		// No wait is used here, so the 8 rows must come from the store, which the DataSupport
		// count then confirms.
		assertEquals(8, second.listType.getCount());
		assertEquals(View.GONE, second.pb.getVisibility());
		assertEquals(8, DataSupport.findAll(MyType.class).size());
		// Position 7 holds type id 7.
		second.listType.performItemClick(null, 7, 7);
		Intent opened = shadowOf(second).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(7, ((MyType) opened.getSerializableExtra("type")).getTypeId());
	}

	private static TypeActivity start(int taget) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TypeActivity.class).putExtra("taget", taget);
		return Robolectric.buildActivity(TypeActivity.class, intent).setup().get();
	}
}
