package cn.elvetro.manga.md.model.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class JsonMapTest {

	@Test
	public void serverValuesConvertAcrossTypesAndNest() throws Exception {
		JsonMap map = new JsonMap(new JSONObject(
				"{\"mid\":\"12\",\"cid\":7.9,\"time\":1700000000123,\"vip\":\"TRUE\",\"new\":0,"
						+ "\"ext\":{\"tab\":2},\"list\":[1,2],\"name\":5}"));
		assertEquals(12, map.getInt("mid", -1));
		assertEquals(7, map.getInt("cid", -1));
		assertEquals(1700000000123L, map.getLong("time", -1));
		assertTrue(map.getBoolean("vip", false));
		assertFalse(map.getBoolean("new", true));
		assertEquals(2, map.getMap("ext").getInt("tab", 0));
		assertNull(map.getMap("list"));
		assertEquals("5", map.getString("name", ""));
		assertEquals(-1, map.getInt("missing", -1));
		assertEquals(-1, new JsonMap().putString("mid", "x").getInt("mid", -1));
	}
}
