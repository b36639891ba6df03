[
  {
    "title": "Our stations",
    "items": [
      {"id": 11, "title": "Telestense Classic", "subtitle": "Classical all day", "function": "radio", "stream": "{base}stream.mp3", "song_onair": "{base}song_onair.php", "picture": "{base}pictures/classic.png", "default_coverart": "{base}pictures/classic.png"},
      {"id": 13, "title": "Telestense TV", "subtitle": "Live television", "function": "tv", "stream": "{base}tv/live.m3u8", "picture": "{base}pictures/tv.png", "default_coverart": "{base}pictures/tv.png"}
    ]
  },
  {
    "title": "Highlights",
    "items": [
      {"id": 211, "title": "Morning talk: the river", "subtitle": "Morning talk", "function": "podcast", "media": "{base}stream.mp3", "picture": "{base}pictures/podcast.png"},
      {"id": 311, "title": "Summer concert", "subtitle": "Concerts", "function": "vod", "media": "{base}stream.mp3", "picture": "{base}pictures/vod.png"},
      {"id": 901, "title": "Programme", "subtitle": "This week", "function": "web", "url": "{base}web/programme.html", "picture": "{base}pictures/web.png"}
    ]
  }
]
