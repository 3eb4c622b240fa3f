-- Zensaria database schema (MySQL 5.7+ / MariaDB 10.2+), with its reference data: the Derby
-- script translated. Flags are TINYINT (0/1) and enums are stored by name(). Tables use the
-- utf8mb4_bin collation, so names and paths compare case-sensitively as in Derby; the indexes on
-- the long paths take a 768 character prefix (InnoDB keys are at most 3072 bytes).

CREATE TABLE db_log (
  id BIGINT NOT NULL AUTO_INCREMENT,
  script_name VARCHAR(255) NOT NULL,
  date_executed DATETIME(3) NOT NULL,
  CONSTRAINT pk_db_log PRIMARY KEY (id),
  CONSTRAINT uq_db_log_script UNIQUE (script_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE config (
  id BIGINT NOT NULL AUTO_INCREMENT,
  name VARCHAR(128) NOT NULL,
  value MEDIUMTEXT,
  CONSTRAINT pk_config PRIMARY KEY (id),
  CONSTRAINT uq_config_name UNIQUE (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE access_group (
  id BIGINT NOT NULL,
  name VARCHAR(64) NOT NULL,
  CONSTRAINT pk_access_group PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE cover_image (
  id BIGINT NOT NULL AUTO_INCREMENT,
  image_data LONGBLOB NOT NULL,
  mime_type VARCHAR(64),
  width INTEGER,
  height INTEGER,
  image_data_hd LONGBLOB,
  width_hd INTEGER,
  height_hd INTEGER,
  CONSTRAINT pk_cover_image PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE repository (
  id BIGINT NOT NULL AUTO_INCREMENT,
  folder VARCHAR(4096) NOT NULL,
  file_types VARCHAR(64) NOT NULL,
  online_metadata_supported TINYINT NOT NULL DEFAULT 0,
  scan_for_updates TINYINT NOT NULL DEFAULT 1,
  last_scanned DATETIME(3),
  CONSTRAINT pk_repository PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE repository_access_group (
  repository_id BIGINT NOT NULL,
  access_group_id BIGINT NOT NULL,
  CONSTRAINT pk_repository_access_group PRIMARY KEY (repository_id, access_group_id),
  CONSTRAINT fk_rag_repository FOREIGN KEY (repository_id) REFERENCES repository (id),
  CONSTRAINT fk_rag_access_group FOREIGN KEY (access_group_id) REFERENCES access_group (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE online_repository (
  id BIGINT NOT NULL AUTO_INCREMENT,
  repo_type VARCHAR(32) NOT NULL,
  file_type VARCHAR(16) NOT NULL,
  url VARCHAR(4096) NOT NULL,
  thumbnail_url VARCHAR(4096),
  name VARCHAR(512),
  enabled TINYINT NOT NULL DEFAULT 1,
  order_number INTEGER,
  CONSTRAINT pk_online_repository PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE online_repository_access_group (
  online_repository_id BIGINT NOT NULL,
  access_group_id BIGINT NOT NULL,
  CONSTRAINT pk_online_repository_access_group PRIMARY KEY (online_repository_id, access_group_id),
  CONSTRAINT fk_orag_online_repository FOREIGN KEY (online_repository_id) REFERENCES online_repository (id),
  CONSTRAINT fk_orag_access_group FOREIGN KEY (access_group_id) REFERENCES access_group (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE folder (
  id BIGINT NOT NULL AUTO_INCREMENT,
  name VARCHAR(1024) NOT NULL,
  parent_folder_id BIGINT,
  repository_id BIGINT NOT NULL,
  CONSTRAINT pk_folder PRIMARY KEY (id),
  CONSTRAINT fk_folder_parent FOREIGN KEY (parent_folder_id) REFERENCES folder (id),
  CONSTRAINT fk_folder_repository FOREIGN KEY (repository_id) REFERENCES repository (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;
CREATE INDEX ix_folder_parent ON folder (repository_id, parent_folder_id);

CREATE TABLE genre (
  id BIGINT NOT NULL AUTO_INCREMENT,
  name VARCHAR(128) NOT NULL,
  CONSTRAINT pk_genre PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE series (
  id BIGINT NOT NULL AUTO_INCREMENT,
  title VARCHAR(512) NOT NULL,
  sort_title VARCHAR(512),
  cover_image_id BIGINT,
  CONSTRAINT pk_series PRIMARY KEY (id),
  CONSTRAINT fk_series_cover_image FOREIGN KEY (cover_image_id) REFERENCES cover_image (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE music_album (
  id BIGINT NOT NULL AUTO_INCREMENT,
  title VARCHAR(128) NOT NULL,
  sort_title VARCHAR(128),
  CONSTRAINT pk_music_album PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE person (
  id BIGINT NOT NULL AUTO_INCREMENT,
  name VARCHAR(256) NOT NULL,
  sort_name VARCHAR(256),
  CONSTRAINT pk_person PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE media_item (
  id BIGINT NOT NULL AUTO_INCREMENT,
  file_type VARCHAR(16) NOT NULL,
  title VARCHAR(128),
  sort_title VARCHAR(128),
  file_name VARCHAR(1024) NOT NULL,
  file_path VARCHAR(4096) NOT NULL,
  lc_file_path VARCHAR(4096) AS (LOWER(file_path)) STORED,
  file_size BIGINT,
  folder_id BIGINT,
  repository_id BIGINT,
  container VARCHAR(32),
  creation_date DATETIME(3),
  description MEDIUMTEXT,
  cover_image_id BIGINT,
  last_viewed_date DATETIME(3),
  number_viewed INTEGER NOT NULL DEFAULT 0,
  bookmark INTEGER,
  dirty TINYINT NOT NULL DEFAULT 0,
  width INTEGER,
  height INTEGER,
  color_depth INTEGER,
  rotation INTEGER,
  subsampling VARCHAR(16),
  duration INTEGER,
  bitrate INTEGER,
  channels INTEGER,
  sample_frequency INTEGER,
  genre_id BIGINT,
  release_year INTEGER,
  album_id BIGINT,
  track_number INTEGER,
  disc_number INTEGER,
  series_id BIGINT,
  season_number INTEGER,
  episode_number INTEGER,
  mpaa_rating VARCHAR(16),
  content_type VARCHAR(16),
  audio_codec VARCHAR(32),
  video_codec VARCHAR(32),
  audio_bitrate INTEGER,
  audio_stream_index INTEGER,
  video_stream_index INTEGER,
  video_fourcc VARCHAR(6),
  fps VARCHAR(16),
  timestamp_type VARCHAR(16),
  h264_profile VARCHAR(32),
  h264_levels VARCHAR(64),
  ftyp VARCHAR(32),
  sar VARCHAR(32),
  online_identifiers VARCHAR(512),
  embedded_subtitles VARCHAR(2048),
  CONSTRAINT pk_media_item PRIMARY KEY (id),
  CONSTRAINT fk_mi_folder FOREIGN KEY (folder_id) REFERENCES folder (id),
  CONSTRAINT fk_mi_repository FOREIGN KEY (repository_id) REFERENCES repository (id),
  CONSTRAINT fk_mi_cover_image FOREIGN KEY (cover_image_id) REFERENCES cover_image (id),
  CONSTRAINT fk_mi_genre FOREIGN KEY (genre_id) REFERENCES genre (id),
  CONSTRAINT fk_mi_album FOREIGN KEY (album_id) REFERENCES music_album (id),
  CONSTRAINT fk_mi_series FOREIGN KEY (series_id) REFERENCES series (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;
CREATE INDEX ix_mi_file_path ON media_item (file_path(768));
CREATE INDEX ix_mi_lc_file_path ON media_item (lc_file_path(768));
CREATE INDEX ix_mi_type_sort ON media_item (file_type, sort_title);
CREATE INDEX ix_mi_dirty ON media_item (repository_id, dirty);

CREATE TABLE person_role (
  id BIGINT NOT NULL AUTO_INCREMENT,
  person_id BIGINT NOT NULL,
  role_type VARCHAR(16) NOT NULL,
  media_item_id BIGINT,
  music_album_id BIGINT,
  CONSTRAINT pk_person_role PRIMARY KEY (id),
  CONSTRAINT fk_pr_person FOREIGN KEY (person_id) REFERENCES person (id),
  CONSTRAINT fk_pr_media_item FOREIGN KEY (media_item_id) REFERENCES media_item (id),
  CONSTRAINT fk_pr_music_album FOREIGN KEY (music_album_id) REFERENCES music_album (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE playlist (
  id BIGINT NOT NULL AUTO_INCREMENT,
  file_types VARCHAR(64) NOT NULL,
  title VARCHAR(128) NOT NULL,
  file_path VARCHAR(4096),
  date_updated DATETIME(3),
  repository_id BIGINT NOT NULL,
  all_items_found TINYINT NOT NULL DEFAULT 0,
  CONSTRAINT pk_playlist PRIMARY KEY (id),
  CONSTRAINT fk_playlist_repository FOREIGN KEY (repository_id) REFERENCES repository (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE playlist_item (
  id BIGINT NOT NULL AUTO_INCREMENT,
  item_order INTEGER NOT NULL,
  playlist_id BIGINT NOT NULL,
  media_item_id BIGINT NOT NULL,
  CONSTRAINT pk_playlist_item PRIMARY KEY (id),
  CONSTRAINT fk_pi_playlist FOREIGN KEY (playlist_id) REFERENCES playlist (id),
  CONSTRAINT fk_pi_media_item FOREIGN KEY (media_item_id) REFERENCES media_item (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE metadata_descriptor (
  id BIGINT NOT NULL AUTO_INCREMENT,
  media_item_id BIGINT NOT NULL,
  extractor_type VARCHAR(32) NOT NULL,
  date_updated DATETIME(3),
  identifier VARCHAR(4096),
  CONSTRAINT pk_metadata_descriptor PRIMARY KEY (id),
  CONSTRAINT fk_md_media_item FOREIGN KEY (media_item_id) REFERENCES media_item (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE metadata_extractor_config (
  id BIGINT NOT NULL AUTO_INCREMENT,
  file_type VARCHAR(16) NOT NULL,
  extractor_type VARCHAR(32) NOT NULL,
  order_number INTEGER NOT NULL,
  CONSTRAINT pk_metadata_extractor_config PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

CREATE TABLE renderer (
  uuid VARCHAR(128) NOT NULL,
  ip_address VARCHAR(45),
  name VARCHAR(256),
  profile_id VARCHAR(32) NOT NULL,
  manually_added TINYINT NOT NULL DEFAULT 0,
  forced_profile TINYINT NOT NULL DEFAULT 0,
  enabled TINYINT NOT NULL DEFAULT 1,
  access_group_id BIGINT,
  CONSTRAINT pk_renderer PRIMARY KEY (uuid),
  CONSTRAINT fk_renderer_access_group FOREIGN KEY (access_group_id) REFERENCES access_group (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COLLATE=utf8mb4_bin;

INSERT INTO access_group (id, name) VALUES (1, 'no_limit');

INSERT INTO config (name, value) VALUES ('database_update_id', '1');

INSERT INTO metadata_extractor_config (file_type, extractor_type, order_number) VALUES ('AUDIO', 'COVER_IMAGE_IN_FOLDER', 10);
INSERT INTO metadata_extractor_config (file_type, extractor_type, order_number) VALUES ('VIDEO', 'ONLINE_VIDEO_SOURCES', 1);
INSERT INTO metadata_extractor_config (file_type, extractor_type, order_number) VALUES ('VIDEO', 'COVER_IMAGE_IN_FOLDER', 10);
