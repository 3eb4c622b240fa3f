package org.zensaria.library.entities;

import org.zensaria.db.entities.PersistedEntity;

/**
 * One directory level of a repository. The root folder of a repository has no parent.
 */
public class Folder extends PersistedEntity {

	private String name;
	private Long parentFolderId;
	private Long repositoryId;

	public Folder(String name, Long parentFolderId, Long repositoryId) {
		this.name = name;
		this.parentFolderId = parentFolderId;
		this.repositoryId = repositoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getParentFolderId() {
		return parentFolderId;
	}

	public Long getRepositoryId() {
		return repositoryId;
	}
}
