package com.torroro.framework.util.model;

/**
 * Description: ModelParser 로 JSON 에서 채워지는 모델 클래스 표시용 인터페이스.
 * 다른 모델의 필드(혹은 리스트 요소)로 쓰이는 모델은 public (JSONObject) 생성자를 가진다.
 */
public interface ModelClass {
}
