/*
 * Calls the server helpers of CNet and CNet_register directly against StubServer. It checks both
 * their parsed answers and what the server stored: an order, business logins, a business register,
 * a mail notice and a file upload.
 */
package com.eldeno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldeno.basic.CNet;
import com.eldeno.basic.CNet_register;
import com.eldeno.basic.CSD;

import java.util.Map;

import org.junit.Test;

import stubserver.StubServer;

/** The server calls that no screen makes. */
public class ServerCallsTest extends AppTest {

	@Test
	public void callsReachTheServerAndAnswersParse() throws Exception {
		// The reply number is the table size plus one, so with 25 seeded orders the new order is
		// number 26, at index 25.
		assertEquals("Insert_Success:26", CNet.upload_orders("B001", "E001", "C100", "豆浆:1 ", "早餐", "2.50"));
		Map<String, String> order = StubServer.table("order").get(25);
		assertEquals("C100", order.get("CID"));
		assertEquals("正常", order.get("state"));

		assertTrue(CNet.IsReg("第一食堂", "pw001"));
		assertFalse(CNet.IsReg("第一食堂", "wrong"));
		assertEquals("Insert_Success", CNet.updown_register("M001", "孙七", "男", "110101199001019999", "13700000000", "1", "w",
				"mpw", "B100", "新食堂", "新路1号", "01099990000", "食堂"));
		// The same manager id and business id are sent again, so the insert page answers "exist".
		assertEquals("exist", CNet.updown_register("M001", "孙七", "男", "", "", "", "", "mpw", "B100", "新食堂", "", "", ""));
		assertEquals("Y", new CNet_register().IsReg("新食堂", "mpw"));
		assertEquals("N", new CNet_register().IsReg("新食堂", "pw001"));
		offline(() -> assertEquals("failed", new CNet_register().IsReg("新食堂", "mpw")));

		assertEquals("Mail_Queued", CNet.up_mail("E001"));
		assertEquals("[E001]", StubServer.outbox().toString());

		CSD.write_SD("订单 C100 2.50\r\n", "orders.txt");
		assertTrue(CNet.uploadFile(CNet.url("http://203.0.113.10/app/upload.asp"), "orders.txt"));
		assertArrayEquals("订单 C100 2.50\r\n".getBytes("UTF-8"), StubServer.file("/upload/orders.txt"));
	}
}
