/*
 * Fixed set of marks, each printing as its own symbol; isNone tests for the none constant.
 */
package app.kendo.stats;

public enum Mark {
	m("メ"), k("コ"), d("ド"), t("ツ"), h("反"), tri("▲"), unearned("不"), none(""),;

	public String symbol;

	Mark(String symbol) {
		this.symbol = symbol;
	}

	public boolean isNone() {
		return this == none;
	}

	@Override
	public String toString() {
		return symbol;
	}

}
