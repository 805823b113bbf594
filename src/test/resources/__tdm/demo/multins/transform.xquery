<a:items xmlns:a="urn:x"/>, <b:names xmlns:b="urn:x"/>
