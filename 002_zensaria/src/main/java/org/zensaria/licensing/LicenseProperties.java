/*
 * Names the property keys read from a validated license. getName gives the lowercase key string
 * that LicenseValidator and VersionValidatorPlugin pass to License.getProperty.
 */
package org.zensaria.licensing;

public enum LicenseProperties {

	TYPE {
		@Override
		public String getName() {
			return "type";
		}
	},
	EDITION {
		@Override
		public String getName() {
			return "edition";
		}
	},
	VERSION {
		@Override
		public String getName() {
			return "version";
		}
	},
	ID {
		@Override
		public String getName() {
			return "id";
		}
	},
	NAME {
		@Override
		public String getName() {
			return "name";
		}
	},
	EMAIL {
		@Override
		public String getName() {
			return "email";
		}
	};

	public abstract String getName();
}
