/*
 * Holds parsed or generated range values keyed by unit: a byte range from an HTTP Range header,
 * and a time range in seconds from either a DLNA npt header or a CDS header that carries only a
 * start second. Values are stored as Doubles in RangeTupple so byte and fractional time ranges
 * share one type. Getters return null for a unit that was never set, and give the values as
 * Double, truncated Long or text without a trailing ".0". The factory methods and add fill in a
 * total, which parsed ranges never have.
 */
package org.zensaria.delivery;

import java.util.HashMap;
import java.util.Map;

import org.zensaria.util.ObjectValidator;

/**
 * Representation of both Range and CDS headers
 */
public class RangeHeaders {
	public static final long UNSPECIFIED = -1;
	/**
	 * At most one tuple per unit; a later put for the same unit replaces the earlier one.
	 */
	private Map<RangeUnit, RangeTupple> headers;

	public enum RangeUnit {
		BYTES, SECONDS
	};

	public enum RangeDefinition {
		DLNA, CDS
	};

	private RangeHeaders(Map<RangeUnit, RangeTupple> headers) {
		this.headers = headers;
	}

	/**
	 * Returns null only when both header values are empty. Otherwise only units whose header is
	 * present get an entry, and the time header is parsed with the syntax chosen by the
	 * definition.
	 */
	public static RangeHeaders parseHttpRange(RangeDefinition definition, String bytesRangeHeaderValue, String timeRangeHeaderValue) {
		// no range header of either kind present
		if ((!ObjectValidator.isNotEmpty(bytesRangeHeaderValue)) && (!ObjectValidator.isNotEmpty(timeRangeHeaderValue))) {
			return null;
		}

		Map<RangeUnit, RangeTupple> headers = new HashMap<RangeUnit, RangeTupple>();
		if (ObjectValidator.isNotEmpty(bytesRangeHeaderValue)) {
			headers.put(RangeUnit.BYTES, parseHttpBytesRange(bytesRangeHeaderValue));
		}
		if (ObjectValidator.isNotEmpty(timeRangeHeaderValue)) {
			if (definition == RangeDefinition.DLNA) {
				headers.put(RangeUnit.SECONDS, parseHttpDLNATimeRange(timeRangeHeaderValue));
			} else if (definition == RangeDefinition.CDS) {
				headers.put(RangeUnit.SECONDS, parseHttpCDSTimeRange(timeRangeHeaderValue));
			}
		}

		return new RangeHeaders(headers);
	}

	/**
	 * Builds a range that carries a total. For example, create(BYTES, 0, 499, 1000) gives start
	 * 0.0, end 499.0 and total 1000.
	 */
	public static RangeHeaders create(RangeUnit unit, long start, long end, long total) {
		Map<RangeUnit, RangeTupple> headers = new HashMap<RangeUnit, RangeHeaders.RangeTupple>();
		headers.put(unit, new RangeTupple(start, end, total));

		return new RangeHeaders(headers);
	}

	public static RangeHeaders create(RangeUnit unit, double start, double end, long total) {
		Map<RangeUnit, RangeTupple> headers = new HashMap<RangeUnit, RangeHeaders.RangeTupple>();
		headers.put(unit, new RangeTupple(start, end, total));

		return new RangeHeaders(headers);
	}

	/**
	 * Replaces any existing tuple for the unit.
	 */
	public void add(RangeUnit unit, long start, long end, long total) {
		headers.put(unit, new RangeTupple(start, end, total));
	}

	private static RangeTupple parseHttpBytesRange(String headerValue) {
		// "bytes=100-199" gives start 100.0 and end 199.0, while "bytes=100-" gives an end of
		// null. A suffix range "bytes=-500" (the last 500 bytes) gives start -500.0 and end null;
		// the protocol handler resolves it against the size. Of several ranges only the first is
		// used.
		String rangeDefinition = headerValue.substring(headerValue.indexOf("=") + 1).split(",")[0].trim();
		String startByteString = rangeDefinition.substring(0, rangeDefinition.indexOf("-"));
		String endByteString = rangeDefinition.substring(rangeDefinition.indexOf("-") + 1);
		Long startByte = !startByteString.equals("") ? Long.valueOf(Long.parseLong(startByteString)) : Long.valueOf(-Long.parseLong(endByteString));
		Long endByte = !startByteString.equals("") && !endByteString.equals("") ? Long.valueOf(Long.parseLong(endByteString)) : null;
		return new RangeTupple(Double.valueOf(startByte.doubleValue()), endByte != null ? Double.valueOf(endByte.doubleValue()) : null);
	}

	private static RangeTupple parseHttpDLNATimeRange(String headerValue) throws NumberFormatException {
		// For "npt=10-20.5" this gives start 10.0 and end 20.5; "npt=0:01:00-" gives start 60.0
		// and no end. Each side may be plain seconds or hh:mm:ss.
		String nptDefinition = headerValue.substring(headerValue.indexOf("=") + 1);
		String startTime = nptDefinition.substring(0, nptDefinition.indexOf("-"));
		String endTime = nptDefinition.substring(nptDefinition.indexOf("-") + 1);

		Double startSecond = null;
		Double endSecond = null;

		startSecond = convertNPTToSeconds(startTime);
		endSecond = !endTime.equals("") ? convertNPTToSeconds(endTime) : null;
		return new RangeTupple(startSecond, endSecond);
	}

	private static RangeTupple parseHttpCDSTimeRange(String headerValue) throws NumberFormatException {
		// The whole header value is one decimal number of seconds, for example "12.5", and the end
		// is left unset.
		String startTime = headerValue;
		Double startSecond = Double.valueOf(startTime);

		return new RangeTupple(startSecond, null);
	}

	/**
	 * Convert Normal Play Time (either hh:mm:ss or plain seconds) to number of seconds
	 * 
	 * @param npt
	 *            time to convert
	 * @return time in seconds
	 * @throws NumberFormatException
	 */
	protected static Double convertNPTToSeconds(String npt) throws NumberFormatException {
		// Example: "01:02:03.5" gives 1*3600 + 2*60 + 3.5 = 3723.5. Any form with a colon but not
		// exactly three fields throws NumberFormatException.
		if (npt.indexOf(":") > -1) {
			String[] timeFields = npt.split(":");
			if (timeFields.length != 3) {
				throw new NumberFormatException();
			}
			Double seconds = Double.valueOf(Double.valueOf(timeFields[0]) * 3600 + Double.valueOf(timeFields[1]) * 60 + Double.valueOf(timeFields[2]));
			return seconds;
		} else {
			return Double.valueOf(npt);
		}
	}

	public Double getStart(RangeUnit unit) {
		return headers.containsKey(unit) ? headers.get(unit).getStart() : null;
	}

	public Long getStartAsLong(RangeUnit unit) {
		Double value = getStart(unit);
		// Truncates toward zero, so a start of 12.9 seconds becomes 12.
		return value != null ? Long.valueOf(value.longValue()) : null;
	}

	public String getStartAsString(RangeUnit unit) {
		Double value = getStart(unit);

		return formatDoubleToString(value);
	}

	public String getEndAsString(RangeUnit unit) {
		Double value = getEnd(unit);

		return formatDoubleToString(value);
	}

	public Double getEnd(RangeUnit unit) {
		return headers.containsKey(unit) ? headers.get(unit).getEnd() : null;
	}

	public Long getEndAsLong(RangeUnit unit) {
		Double value = getEnd(unit);
		return value != null ? Long.valueOf(value.longValue()) : null;
	}

	/**
	 * Null for parsed headers, because only the three-argument tuple constructors set a total.
	 */
	public Long getTotal(RangeUnit unit) {
		Double value = headers.containsKey(unit) ? headers.get(unit).getTotal() : null;
		return value != null ? Long.valueOf(value.longValue()) : null;
	}

	public boolean hasHeaders(RangeUnit unit) {
		return headers.containsKey(unit);
	}

	private String formatDoubleToString(Double value) {
		if (value != null) {
			// don't display decimal places for .0
			if (value.doubleValue() == (long) value.doubleValue())
				return Long.toString(value.longValue());
			else {
				return value.toString();
			}
		}
		return null;
	}

	/**
	 * Start, end and total of one range. The end is null when the range is open, as in
	 * "bytes=100-".
	 */
	public static class RangeTupple {
		private Double start;
		private Double end;
		private Double total;

		public RangeTupple(Double start, Double end) {
			this.start = start;
			this.end = end;
		}

		/**
		 * Converts through the decimal text of each long into Double.
		 */
		public RangeTupple(long start, long end, long total) {
			this(new Double(Long.toString(start)), new Double(Long.toString(end)));
			this.total = new Double(Long.toString(total));
		}

		public RangeTupple(double start, double end, long total) {
			this(Double.valueOf(start), Double.valueOf(end));
			this.total = new Double(Long.toString(total));
		}

		public Double getStart() {
			return this.start;
		}

		public Double getEnd() {
			return this.end;
		}

		public Double getTotal() {
			return this.total;
		}
	}
}
