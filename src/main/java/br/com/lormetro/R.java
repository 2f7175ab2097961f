package br.com.lormetro;

/**
 * Defines all the resources used in the main project.
 */
public final class R {

	private R(){}

	/**
	 * Defines all the attrs used in the main project.
	 */
	public static final class attr{

		private attr() {}

		public static final int rowHeight = 0x7f0301b4;
		public static final int stickyWidth = 0x7f0301d8;
	}

	/**
	 * Defines all the colors used in the main project.
	 */
	public static final class color{

		private color() {}

		/**
		 * The default color to the indexes text.
		 */
		public static final int index_text_color = 0x7f050090;
	}

	/**
	 * Defines all the ids used in the main project.
	 */
	public static final class id{

		private id() {}

		public static final int index_list = 0x7f080139;
		public static final int sticky_index = 0x7f080259;
		public static final int sticky_index_wrapper = 0x7f08025a;
		public static final int sticky_row_index = 0x7f08025b;
	}

	/**
	 * Defines all the layouts used in the main project.
	 */
	public static final class layout{

		private layout() {}

		/**
		 * Layout which make use of the LormeTro.
		 */
		public static final int sticky_index = 0x7f0a00d6;

		/**
		 * Layout which represents a single index.
		 */
		public static final int sticky_row_details = 0x7f0a00d7;
	}

	/**
	 * Defines all the strings used in the main project.
	 */
	public static final class string{

		private string() {}

		public static final int app_name = 0x7f0f006c;
	}

	/**
	 * Defines all the styleables used in the main project.
	 */
	public static final class styleable{

		private styleable() {}

		public static final int[] LormeTro = { 0x01010095, 0x01010097,
				0x01010098, 0x7f0301b4, 0x7f0301d8 };
		public static final int LormeTro_android_textColor = 2;
		public static final int LormeTro_android_textSize = 0;
		public static final int LormeTro_android_textStyle = 1;

		/**
		 * <p>
		 * This symbol is the offset where the {@link attr#rowHeight}
		 * attribute's value can be found in the {@link #LormeTro}
		 * array.
		 * </p>
		 */
		public static final int LormeTro_rowHeight = 3;

		/**
		 * <p>
		 * This symbol is the offset where the {@link attr#stickyWidth}
		 * attribute's value can be found in the {@link #LormeTro}
		 * array.
		 * </p>
		 */
		public static final int LormeTro_stickyWidth = 4;
	}
}
