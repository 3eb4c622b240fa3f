package org.zensaria.renderer.dao;

import java.util.List;

import org.zensaria.db.dao.InvalidArgumentException;
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.renderer.entities.Renderer;

/**
 * Stored renderers, keyed by their UPnP uuid rather than by a generated id.
 */
public abstract interface RendererDAO
{
  public abstract void create(Renderer newInstance) throws InvalidArgumentException, PersistenceException;

  /**
   * Returns null when no renderer has this uuid.
   */
  public abstract Renderer read(String uuid) throws PersistenceException;

  public abstract void update(Renderer transientObject) throws InvalidArgumentException, PersistenceException;

  public abstract void delete(String uuid) throws PersistenceException;

  public abstract List<Renderer> findAll() throws PersistenceException;

  public abstract List<Renderer> findByIPAddress(String ipAddress) throws PersistenceException;
}
