/*
 * Response shape holding one payload description and a timing block whose delay defaults to 1000.
 */
package cn.elvetro.manga.logic;

public class ConfigInfo extends BaseResponse {
	public Payload config = new Payload();
	public Timing timing = new Timing();

	public class Timing {
		public int delayMs = 1000;
	}

	public class Payload {
		public int id;
		public String name;
		public String[] urls;
		public String hash;
		public int size;
		public String url;
	}
}
