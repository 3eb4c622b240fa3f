/*
 * UPnP SOAP error codes, each paired with its description. ServiceInvoker.createSOAPResponse
 * writes them into the errorCode and errorDescription elements of a UPnPError fault detail. Every
 * constant overrides both abstract methods. The order of the constants does not follow their codes
 * (706 comes before 701), so use getCode and never the ordinal.
 */
package org.zensaria.upnp.protocol.soap;

public enum InvocationError {
	INVALID_ACTION {
		@Override
		public int getCode() {
			return 401;
		}

		@Override
		public String getDescription() {
			return "Invalid Action";
		}
	}
	,
	INVALID_ARGS {
		@Override
		public int getCode() {
			return 402;
		}

		@Override
		public String getDescription() {
			return "Invalid Args";
		}
	}
	,
	INVALID_VAR {
		@Override
		public int getCode() {
			return 404;
		}

		@Override
		public String getDescription() {
			return "Invalid Var";
		}
	}
	,
	ACTION_FAILED {
		@Override
		public int getCode() {
			return 501;
		}

		@Override
		public String getDescription() {
			return "Action Failed";
		}
	}
	,
	CON_MAN_INVALID_CONNECTION_REFERENCE {
		@Override
		public int getCode() {
			return 706;
		}

		@Override
		public String getDescription() {
			return "Invalid connection reference";
		}
	}
	,
	CON_MAN_NO_SUCH_OBJECT {
		@Override
		public int getCode() {
			return 701;
		}

		@Override
		public String getDescription() {
			return "No such object";
		}
	}
	,
	CON_MAN_NO_SUCH_CONTAINER {
		@Override
		public int getCode() {
			return 710;
		}

		@Override
		public String getDescription() {
			return "No such container";
		}
	};

	public abstract int getCode();

	public abstract String getDescription();
}
