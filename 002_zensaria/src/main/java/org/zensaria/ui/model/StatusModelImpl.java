/*
 * Holds the edited profile choice and bound IP address, plus the last reported server state, and
 * turns a save into configuration writes. initDefault loads the fields from Configuration and
 * posts a reset event, and the setters change fields only. save validates the address, writes
 * whatever differs from Configuration, restarts a running server if anything changed, and posts a
 * saved event. Server state arrives through setServerStatus as an enum ordinal, which then guards
 * startServer and stopServer.
 */
package org.zensaria.ui.model;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zensaria.MediaServer;
import org.zensaria.ServerStatus;
import org.zensaria.config.Configuration;
import org.zensaria.profile.Profile;
import org.zensaria.profile.ProfileManager;
import org.zensaria.util.ObjectValidator;

public class StatusModelImpl extends AbstractModel implements StatusModel
{
	private static final long serialVersionUID = -2701880990390193938L;
	// @formatter:off
	static final Pattern ipAddressPattern = Pattern.compile(
			"\\b(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
			"(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
			"(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\." +
			"(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b");
	// @formatter:on

	private int serverStatus;
	/**
	 * Null until initProfiles finds a listed profile with the saved id; save reads its id, so a
	 * profile must be selected first.
	 */
	private ProfileDescription selectedProfile;
	private String boundIPAddress;

	@Override
	public void initDefault()
	{
		initProfiles();
		this.boundIPAddress = Configuration.getBoundIPAddress();
		ModelEvent me = new ModelEvent(this, 112, "model reset", null);
		notifyChanged(me);
	}

	@Override
	public void markAsChanged()
	{
		ModelEvent me = new ModelEvent(this, 111, "model changed", null);
		notifyChanged(me);
	}

	@Override
	public void save()
	{
		if (validateIPAddress(boundIPAddress))
		{
			boolean restartRequired = false;
			if (!Configuration.getProfileId().equals(selectedProfile.getId()))
			{
				Configuration.setProfileId(selectedProfile.getId());
				restartRequired = true;
			}
			if ((Configuration.getBoundIPAddress() == null) ? (boundIPAddress != null) : !Configuration.getBoundIPAddress().equals(boundIPAddress))
			{
				Configuration.setBoundIPAddress(boundIPAddress);
				restartRequired = true;
			}

			// startServer rechecks the cached status, so the restart completes only if
			// setServerStatus has recorded STOPPED by the time it runs.
			if (restartRequired && (serverStatus != ServerStatus.STOPPED.ordinal()))
			{
				stopServer();
				startServer();
			}

			ModelEvent me = new ModelEvent(this, 113, "model saved", null);
			notifyChanged(me);
		}
		else
		{
			// Nothing is written; listeners get code 500 with the rejected address.
			notifyError(500, "ip invalid", new String[] { boundIPAddress });
		}
	}

	@Override
	public void startServer()
	{
		if (serverStatus == ServerStatus.STOPPED.ordinal())
		{
			MediaServer.startServer();
		}
	}

	@Override
	public void stopServer()
	{
		if (serverStatus == ServerStatus.STARTED.ordinal())
		{
			MediaServer.stopServer(true);
		}
	}

	@Override
	public int getServerStatus()
	{
		return serverStatus;
	}

	@Override
	public ProfileDescription getSelectedProfile()
	{
		return selectedProfile;
	}

	@Override
	public void setSelectedProfile(ProfileDescription selectedProfile)
	{
		this.selectedProfile = selectedProfile;
	}

	@Override
	public void setBoundIPAddress(String ipAddress)
	{
		// Input that ObjectValidator.isEmpty accepts becomes null, which validation lets through
		// and save compares against Configuration's value.
		if (ObjectValidator.isEmpty(ipAddress))
		{
			this.boundIPAddress = null;
		}
		else
		{
			this.boundIPAddress = ipAddress;
		}
	}

	@Override
	public String getBoundIPAddress()
	{
		return boundIPAddress;
	}

	@Override
	public void setServerStatus(ServerStatus serverStatus)
	{
		this.serverStatus = serverStatus.ordinal();
		ModelEvent me = new ModelEvent(this, 110, "status changed", null);
		notifyChanged(me);
	}

	@Override
	public ProfileDescription[] getProfiles()
	{
		List<Profile> allProfiles = ProfileManager.getAllProfiles();
		// The TreeSet orders by compareTo and drops entries equal to one already added, so a
		// repeated id, AUTO included, is skipped; ("3","Music"), ("1","Default"), ("2","Anime")
		// give AUTO, Default, Anime, Music.
		Set<ProfileDescription> sortedProfiles = new TreeSet<>();
		sortedProfiles.add(new ProfileDescription("AUTO", "Automatic detection"));
		for (int i = 0; i < allProfiles.size(); i++)
		{
			sortedProfiles.add(new ProfileDescription(allProfiles.get(i).getId(), allProfiles.get(i).getName()));
		}
		return sortedProfiles.toArray(new ProfileDescription[0]);
	}

	private void initProfiles()
	{
		ProfileDescription[] allProfiles = getProfiles();
		String savedProfileId = Configuration.getProfileId();
		for (ProfileDescription profile : allProfiles)
		{
			if (profile.getId().equals(savedProfileId))
			{
				this.selectedProfile = profile;
				break;
			}
		}
	}

	private boolean validateIPAddress(String ipAddress)
	{
		if (ObjectValidator.isNotEmpty(ipAddress))
		{
			Matcher m = ipAddressPattern.matcher(ipAddress);
			return m.matches();
		}
		return true;
	}

	/**
	 * equals and hashCode use only the id, matching compareTo's 0 for equal ids; the name is
	 * display text.
	 */
	public static class ProfileDescription implements Serializable, Comparable<ProfileDescription>
	{
		private static final long serialVersionUID = 6143096823333734147L;
		String id;
		String name;

		public ProfileDescription(String id, String name)
		{
			this.id = id;
			this.name = name;
		}

		public String getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ProfileDescription other = (ProfileDescription) obj;
			if (id == null)
			{
				if (other.id != null)
					return false;
			}
			else if (!id.equals(other.id))
				return false;
			return true;
		}

		@Override
		public String toString()
		{
			return name;
		}

		@Override
		public int compareTo(ProfileDescription o)
		{
			if (o != null)
			{
				if (getId().equals(o.getId()))
				{
					return 0;
				}
				else if (getId().equals("AUTO"))
				{
					return -1;
				}
				else if (o.getId().equals("AUTO"))
				{
					return 1;
				}
				else if (getId().equals("1"))
				{
					return -1;
				}
				else if (o.getId().equals("1"))
				{
					return 1;
				}
				else
				{
					// After AUTO and "1", order is by name, then by id as a string, so two "Media"
					// entries place id "10" before "9".
					int byName = getName().compareTo(o.getName());
					return (byName != 0) ? byName : getId().compareTo(o.getId());
				}
			}
			else
			{
				return -1;
			}
		}
	}

}
