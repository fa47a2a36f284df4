/*
 * Checks JsonMessageConverter.convertStringToMap. JSON objects come back as HashMaps and arrays as
 * ArrayLists. Whole numbers stay whole: Integer when small, Long beyond int range, as with
 * 12345678901. Decimals become Double and JSON null becomes a null value. Text that is not a JSON
 * object, and null input, give null rather than an exception.
 */
package com.zalrador.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonMessageConverterTest {

	@Test
	public void objectsBecomeHashMapsArraysArrayListsAndWholeNumbersStayWhole() {
		Map<String, Object> map = new JsonMessageConverter().convertStringToMap(
				"{\"resid\":0,\"big\":12345678901,\"rate\":1.5,\"none\":null,\"data\":[{\"id\":7,\"tags\":[\"a\"]}]}");
		assertTrue(map instanceof HashMap);
		// resid is read through String.valueOf, so any whole-number type that prints as 0 passes.
		assertEquals("0", String.valueOf(map.get("resid")));
		assertEquals(Long.valueOf(12345678901L), map.get("big"));
		assertEquals(1.5, (Double) map.get("rate"), 0);
		assertNull(map.get("none"));
		ArrayList<HashMap<String, Object>> data = (ArrayList<HashMap<String, Object>>) map.get("data");
		assertEquals(Integer.valueOf(7), data.get(0).get("id"));
		assertEquals("a", ((ArrayList<?>) data.get(0).get("tags")).get(0));
	}

	@Test
	public void textThatIsNotAnObjectGivesNull() {
		assertNull(new JsonMessageConverter().convertStringToMap("<html>502</html>"));
		assertNull(new JsonMessageConverter().convertStringToMap(null));
	}
}
