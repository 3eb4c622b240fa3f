-- Zensaria database schema (Derby), with its reference data.
-- Flags are SMALLINT (0/1) and enums are stored by name().

CREATE TABLE db_log (
  id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
  script_name VARCHAR(255) NOT NULL,
  date_executed TIMESTAMP NOT NULL,
  CONSTRAINT pk_db_log PRIMARY KEY (id),
  CONSTRAINT uq_db_log_script UNIQUE (script_name)
);

CREATE TABLE config (
  id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
  name VARCHAR(128) NOT NULL,
  value VARCHAR(32672),
  CONSTRAINT pk_config PRIMARY KEY (id),
  CONSTRAINT uq_config_name UNIQUE (name)
);

CREATE TABLE access_group (
  id BIGINT NOT NULL,
  name VARCHAR(64) NOT NULL,
  CONSTRAINT pk_access_group PRIMARY KEY (id)
);

CREATE TABLE cover_image (
  id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
  image_data BLOB(16M) NOT NULL,
  mime_type VARCHAR(64),
  width INTEGER,
  height INTEGER,
  image_data_hd BLOB(16M),
  width_hd INTEGER,
  height_hd INTEGER,
  CONSTRAINT pk_cover_image PRIMARY KEY (id)
);

CREATE TABLE repository (
  id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
  folder VARCHAR(4096) NOT NULL,
  file_types VARCHAR(64) NOT NULL,
  online_metadata_supported SMALLINT DEFAULT 0 NOT NULL,
  scan_for_updates SMALLINT DEFAULT 1 NOT NULL,
  last_scanned TIMESTAMP,
  CONSTRAINT pk_repository PRIMARY KEY (id)
);

CREATE TABLE repository_access_group (
  repository_id BIGINT NOT NULL,
  access_group_id BIGINT NOT NULL,
  CONSTRAINT pk_repository_access_group PRIMARY KEY (repository_id, access_group_id),
  CONSTRAINT fk_rag_repository FOREIGN KEY (repository_id) REFERENCES repository (id),
  CONSTRAINT fk_rag_access_group FOREIGN KEY (access_group_id) REFERENCES access_group (id)
);

CREATE TABLE online_repository (
  id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
  repo_type VARCHAR(32) NOT NULL,
  file_type VARCHAR(16) NOT NULL,
  url VARCHAR(4096) NOT NULL,
  thumbnail_url VARCHAR(4096),
  name VARCHAR(512),
  enabled SMALLINT DEFAULT 1 NOT NULL,
  order_number INTEGER,
  CONSTRAINT pk_online_repository PRIMARY KEY (id)
);

CREATE TABLE online_repository_access_group (
  online_repository_id BIGINT NOT NULL,
  access_group_id BIGINT NOT NULL,
  CONSTRAINT pk_online_repository_access_group PRIMARY KEY (online_repository_id, access_group_id),
  CONSTRAINT fk_orag_online_repository FOREIGN KEY (online_repository_id) REFERENCES online_repository (id),
  CONSTRAINT fk_orag_access_group FOREIGN KEY (access_group_id) REFERENCES access_group (id)
);

CREATE TABLE folder (
  id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
  name VARCHAR(1024) NOT NULL,
  parent_folder_id BIGINT,
  repository_id BIGINT NOT NULL,
  CONSTRAINT pk_folder PRIMARY KEY (id),
  CONSTRAINT fk_folder_parent FOREIGN KEY (parent_folder_id) REFERENCES folder (id),
  CONSTRAINT fk_folder_repository FOREIGN KEY (repository_id) REFERENCES repository (id)
);
CREATE INDEX ix_folder_parent ON folder (repository_id, parent_folder_id);

CREATE TABLE genre (
  id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
  name VARCHAR(128) NOT NULL,
  CONSTRAINT pk_genre PRIMARY KEY (id)
);

CREATE TABLE series (
  id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
  title VARCHAR(512) NOT NULL,
  sort_title VARCHAR(512),
  cover_image_id BIGINT,
  CONSTRAINT pk_series PRIMARY KEY (id),
  CONSTRAINT fk_series_cover_image FOREIGN KEY (cover_image_id) REFERENCES cover_image (id)
);

CREATE TABLE music_album (
  id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
  title VARCHAR(128) NOT NULL,
  sort_title VARCHAR(128),
  CONSTRAINT pk_music_album PRIMARY KEY (id)
);

CREATE TABLE person (
  id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
  name VARCHAR(256) NOT NULL,
  sort_name VARCHAR(256),
  CONSTRAINT pk_person PRIMARY KEY (id)
);

CREATE TABLE media_item (
  id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
  file_type VARCHAR(16) NOT NULL,
  title VARCHAR(128),
  sort_title VARCHAR(128),
  file_name VARCHAR(1024) NOT NULL,
  file_path VARCHAR(4096) NOT NULL,
  lc_file_path VARCHAR(4096) GENERATED ALWAYS AS (LOWER(file_path)),
  file_size BIGINT,
  folder_id BIGINT,
  repository_id BIGINT,
  container VARCHAR(32),
  creation_date TIMESTAMP,
  description VARCHAR(32672),
  cover_image_id BIGINT,
  last_viewed_date TIMESTAMP,
  number_viewed INTEGER DEFAULT 0 NOT NULL,
  bookmark INTEGER,
  dirty SMALLINT DEFAULT 0 NOT NULL,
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
);
CREATE INDEX ix_mi_file_path ON media_item (file_path);
CREATE INDEX ix_mi_lc_file_path ON media_item (lc_file_path);
CREATE INDEX ix_mi_type_sort ON media_item (file_type, sort_title);
CREATE INDEX ix_mi_dirty ON media_item (repository_id, dirty);

CREATE TABLE person_role (
  id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
  person_id BIGINT NOT NULL,
  role_type VARCHAR(16) NOT NULL,
  media_item_id BIGINT,
  music_album_id BIGINT,
  CONSTRAINT pk_person_role PRIMARY KEY (id),
  CONSTRAINT fk_pr_person FOREIGN KEY (person_id) REFERENCES person (id),
  CONSTRAINT fk_pr_media_item FOREIGN KEY (media_item_id) REFERENCES media_item (id),
  CONSTRAINT fk_pr_music_album FOREIGN KEY (music_album_id) REFERENCES music_album (id)
);

CREATE TABLE playlist (
  id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
  file_types VARCHAR(64) NOT NULL,
  title VARCHAR(128) NOT NULL,
  file_path VARCHAR(4096),
  date_updated TIMESTAMP,
  repository_id BIGINT NOT NULL,
  all_items_found SMALLINT DEFAULT 0 NOT NULL,
  CONSTRAINT pk_playlist PRIMARY KEY (id),
  CONSTRAINT fk_playlist_repository FOREIGN KEY (repository_id) REFERENCES repository (id)
);

CREATE TABLE playlist_item (
  id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
  item_order INTEGER NOT NULL,
  playlist_id BIGINT NOT NULL,
  media_item_id BIGINT NOT NULL,
  CONSTRAINT pk_playlist_item PRIMARY KEY (id),
  CONSTRAINT fk_pi_playlist FOREIGN KEY (playlist_id) REFERENCES playlist (id),
  CONSTRAINT fk_pi_media_item FOREIGN KEY (media_item_id) REFERENCES media_item (id)
);

CREATE TABLE metadata_descriptor (
  id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
  media_item_id BIGINT NOT NULL,
  extractor_type VARCHAR(32) NOT NULL,
  date_updated TIMESTAMP,
  identifier VARCHAR(4096),
  CONSTRAINT pk_metadata_descriptor PRIMARY KEY (id),
  CONSTRAINT fk_md_media_item FOREIGN KEY (media_item_id) REFERENCES media_item (id)
);

CREATE TABLE metadata_extractor_config (
  id BIGINT NOT NULL GENERATED ALWAYS AS IDENTITY (START WITH 1, INCREMENT BY 1),
  file_type VARCHAR(16) NOT NULL,
  extractor_type VARCHAR(32) NOT NULL,
  order_number INTEGER NOT NULL,
  CONSTRAINT pk_metadata_extractor_config PRIMARY KEY (id)
);

CREATE TABLE renderer (
  uuid VARCHAR(128) NOT NULL,
  ip_address VARCHAR(45),
  name VARCHAR(256),
  profile_id VARCHAR(32) NOT NULL,
  manually_added SMALLINT DEFAULT 0 NOT NULL,
  forced_profile SMALLINT DEFAULT 0 NOT NULL,
  enabled SMALLINT DEFAULT 1 NOT NULL,
  access_group_id BIGINT,
  CONSTRAINT pk_renderer PRIMARY KEY (uuid),
  CONSTRAINT fk_renderer_access_group FOREIGN KEY (access_group_id) REFERENCES access_group (id)
);

INSERT INTO access_group (id, name) VALUES (1, 'no_limit');

INSERT INTO config (name, value) VALUES ('database_update_id', '1');

INSERT INTO metadata_extractor_config (file_type, extractor_type, order_number) VALUES ('AUDIO', 'COVER_IMAGE_IN_FOLDER', 10);
INSERT INTO metadata_extractor_config (file_type, extractor_type, order_number) VALUES ('VIDEO', 'ONLINE_VIDEO_SOURCES', 1);
INSERT INTO metadata_extractor_config (file_type, extractor_type, order_number) VALUES ('VIDEO', 'COVER_IMAGE_IN_FOLDER', 10);
