{
  "stations": {
    "station": [
      {"id": 1, "title": "Telestense Radio", "subtitle": "Live from the valley", "station_type": "radio", "stream": "{base}stream.mp3", "stream_hd": "{base}stream_hd.mp3", "song_onair": "{base}song_onair.php", "default_coverart": "{base}pictures/cover.png", "picture": "{base}pictures/station.png"},
      {"id": 11, "title": "Telestense Classic", "subtitle": "Classical all day", "station_type": "radio", "stream": "{base}stream.mp3", "stream_hd": null, "song_onair": "{base}song_onair.php", "default_coverart": "{base}pictures/classic.png", "picture": "{base}pictures/classic.png"},
      {"id": 13, "title": "Telestense TV", "subtitle": "Live television", "station_type": "tv", "stream": "{base}tv/live.m3u8", "stream_hd": null, "song_onair": null, "default_coverart": "{base}pictures/tv.png", "picture": "{base}pictures/tv.png"}
    ]
  }
}
