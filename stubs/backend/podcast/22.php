{
  "show": {
    "item": [
      {"id": 221, "title": "Valley stories: the bridge", "subtitle": "Episode 1", "picture": "{base}pictures/podcast.png", "media": "{base}stream.mp3"}
    ]
  }
}
