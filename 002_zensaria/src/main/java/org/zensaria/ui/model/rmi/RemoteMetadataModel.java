/*
 * Remote read access to four flags saying whether the audio or video art and metadata extractors
 * are enabled; each call may throw RemoteException.
 */
package org.zensaria.ui.model.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.zensaria.ui.model.Model;

public abstract interface RemoteMetadataModel extends Model, Remote
{
	boolean isAudioLocalArtExtractorEnabled() throws RemoteException;

	boolean isVideoLocalArtExtractorEnabled() throws RemoteException;

	boolean isVideoOnlineExtractorEnabled() throws RemoteException;

	boolean isVideoOnlineArtExtractorEnabled() throws RemoteException;
}
