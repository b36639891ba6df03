{
  "show": {
    "item": [
      {"id": 211, "title": "Morning talk: the river", "subtitle": "With the mayor", "picture": "{base}pictures/podcast.png", "media": "{base}stream.mp3"},
      {"id": 212, "title": "Morning talk: the market", "subtitle": "", "picture": "{base}pictures/podcast.png", "media": "{base}stream_hd.mp3"}
    ]
  }
}
