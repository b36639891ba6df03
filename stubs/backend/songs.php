[
  {"trackId": "1001", "artistName": "Lina Moro", "trackName": "River Lights", "artworkUrl1000": "{base}pictures/song1.png", "isSong": true, "trackViewUrl": "{base}web/track/1001.html", "previewUrl": "{base}stream.mp3"},
  {"trackId": "1002", "artistName": "The Bridges", "trackName": "Market Day", "artworkUrl1000": "{base}pictures/song2.png", "isSong": true, "trackViewUrl": "{base}web/track/1002.html", "previewUrl": "{base}stream_hd.mp3"}
]
