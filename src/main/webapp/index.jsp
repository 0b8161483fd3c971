<html>
<head><title>Engine Administration</title></head>
<frameset cols="25%,75%">
  <frame src="setUpTree.do" name="tree">
  <frame src="engine/listProperties.do" name="content">
</frameset>
</html>
